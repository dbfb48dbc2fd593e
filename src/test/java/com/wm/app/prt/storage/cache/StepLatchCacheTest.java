/*
 * Checks that a step latch is keyed by both process and step: opening p1/s1 latches neither s2 of
 * p1 nor s1 of p2, and closing it releases it.
 */
package com.wm.app.prt.storage.cache;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class StepLatchCacheTest
{
	@Before
	public void start() throws Exception
	{
		AuditLayer.start();
	}

	@Test
	public void anOpenLatchHoldsThatStepOfThatProcessUntilClosed()
	{
		StepLatchCache.openStepLatch("p1", "s1");
		assertTrue(StepLatchCache.isStepLatched("p1", "s1"));
		assertFalse(StepLatchCache.isStepLatched("p1", "s2"));
		assertFalse(StepLatchCache.isStepLatched("p2", "s1"));
		StepLatchCache.closeStepLatch("p1", "s1");
		assertFalse(StepLatchCache.isStepLatched("p1", "s1"));
	}
}
