/*
 * Checks that CacheStartup leaves all three caches ready, and that a cache the manager lacks is
 * reported at init in both the log and the storage health messages.
 */
package com.wm.app.prt.storage.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.wm.app.prt.HealthCheck;
import com.wm.app.prt.resources.MessageUtil;

import org.junit.Before;
import org.junit.Test;

public class CacheStartupTest
{
	@Before
	public void start() throws Exception
	{
		AuditLayer.start();
	}

	@Test
	public void startMakesEveryCacheReady()
	{
		assertTrue(ProcessAuditCache.checkCacheStatus());
		assertTrue(FailedProcessAuditCache.checkCacheStatus());
		assertTrue(StepLatchCache.checkCacheStatus());
	}

	@Test
	public void aCacheTheManagerLacksIsReportedAtInit() throws Exception
	{
		AuditLayer.withoutCache("StepLatch", StepLatchCache::init, () -> {
			assertFalse(StepLatchCache.checkCacheStatus());
			// Built as JL.format builds it: the number in brackets, then message 525 with the
			// cache name in place of {0}.
			String message = "[525] " + MessageUtil.getGeneralMsg(525).replace("{0}", "StepLatch");
			assertEquals(1, AuditLayer.logged(525).size());
			assertEquals(message, AuditLayer.logged(525).get(0));
			assertTrue(HealthCheck.getStartupMessages(HealthCheck.MESSAGE_SOURCE_STORAGE).contains(message));
		});
		// withoutCache has given the cache back and rerun init.
		assertTrue(StepLatchCache.checkCacheStatus());
	}
}
