/*
 * Tests the cache that holds audits the database refused: its disk-persistent setup, saved
 * configuration and retry job, holding refusals from write-behind and from direct writes, logging
 * when there is no cache manager, the retry, and serialization of held step audits. Each test adds
 * a check constraint that makes the database refuse the custom id "refused", and drops it
 * afterwards.
 */
package com.wm.app.prt.storage.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.wm.app.b2b.server.cache.config.CacheManagerConfig;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.util.CronJob;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import net.sf.ehcache.Element;
import net.sf.ehcache.config.CacheConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class FailedProcessAuditCacheTest
{
	@Before
	public void start() throws Exception
	{
		AuditLayer.start();
		// the database refuses custom ids named "refused"
		AuditLayer.sql("alter table PRA_PROCESS_CUSTOM add constraint REFUSE check (CUSTOMID <> 'refused') nocheck");
	}

	@After
	public void takeAgain() throws Exception
	{
		// if exists because a test may already have dropped it by calling this method; the add
		// uses NOCHECK so rows written without the constraint, such as the retry test's, do not
		// block it.
		AuditLayer.sql("alter table PRA_PROCESS_CUSTOM drop constraint if exists REFUSE");
	}

	private static CronJob retryJob() throws Exception
	{
		// Reads the private static retry job by reflection; it is null once destroy has run.
		Field field = FailedProcessAuditCache.class.getDeclaredField("cacheToDBTask");
		field.setAccessible(true);
		return (CronJob) field.get(null);
	}

	@Test
	public void firstStartCreatesTheDiskCacheSavesItAndSchedulesTheRetry() throws Exception
	{
		CacheConfiguration config = BaseCache.cacheMgr.getCache("FailedProcessAudit").getCacheConfiguration();
		assertTrue(config.isDiskPersistent());
		assertTrue(config.isOverflowToDisk());
		String saved = new String(Files.readAllBytes(CacheManagerConfig.getConfigFile("SoftwareAG.IS.PE").toPath()), "UTF-8");
		assertTrue(saved, saved.contains("name=\"FailedProcessAudit\""));

		CronJob job = retryJob();
		assertEquals("PE Failed Audit Cache Handler", job.getName());
		assertEquals(5 * 60000, job.getInterval());
		FailedProcessAuditCache.destroy();
		assertNull(retryJob());
		// TimerTask.cancel gives false for a task already cancelled, which shows destroy cancelled
		// it; init then schedules a new job for later tests.
		assertFalse("destroy cancels the job", job.cancel());
		FailedProcessAuditCache.init();
	}

	@Test
	public void anAuditRefusedThroughWriteBehindIsHeld() throws Exception
	{
		ProcessCustomAudit refused = new ProcessCustomAudit("held", "refused");
		ProcessAuditCache.put(refused);
		// An accepted audit for the same instance shows the refusal leaves other writes alone;
		// only the refused one is held, under its own key, and message 40 names that key.
		ProcessAuditCache.put(new ProcessCustomAudit("held", "taken"));
		AuditLayer.waitFor("the refused audit to be held", () -> FailedProcessAuditCache.size() == 1);
		assertEquals(1, AuditLayer.logged(40).size());
		assertTrue(AuditLayer.logged(40).get(0).contains(refused.getKey()));
		assertNotNull(BaseCache.cacheMgr.getCache("FailedProcessAudit").get(refused.getKey()));
		assertEquals("taken", ProcessCustomAudit.readFromDatabase("held")[0].get("customId"));
	}

	@Test
	public void anAuditRefusedWithoutProcessAuditCacheIsHeld() throws Exception
	{
		AuditLayer.withoutCache("ProcessAudit", ProcessAuditCache::init, () -> {
			// Without the ProcessAudit cache the write and its refusal happen on this thread, so
			// the held count is checked at once.
			ProcessAuditCache.put(new ProcessCustomAudit("direct", "refused"));
			assertEquals(1, FailedProcessAuditCache.size());
			assertEquals(1, AuditLayer.logged(40).size());
		});
	}

	@Test
	public void withoutFailedAuditCacheARefusedAuditIsLogged() throws Exception
	{
		FailedProcessAuditCache.destroy();
		net.sf.ehcache.CacheManager manager = BaseCache.cacheMgr;
		// With no cache manager init finds no cache, so size gives -1 and a put logs message 41
		// with the key instead of holding the audit.
		BaseCache.cacheMgr = null;
		try
		{
			FailedProcessAuditCache.init();
			assertEquals(-1, FailedProcessAuditCache.size());
			ProcessCustomAudit refused = new ProcessCustomAudit("lost", "refused");
			FailedProcessAuditCache.put(refused);
			assertEquals(1, AuditLayer.logged(41).size());
			assertTrue(AuditLayer.logged(41).get(0).contains(refused.getKey()));
		}
		finally
		{
			BaseCache.cacheMgr = manager;
			FailedProcessAuditCache.init();
		}
	}

	@Test
	public void theRetryWritesHeldAuditsOnceTheDatabaseTakesThem() throws Exception
	{
		FailedProcessAuditCache.put(new ProcessCustomAudit("retried", "refused"));
		// Two equal audits are both held, as the count of 2 below shows.
		FailedProcessAuditCache.put(new ProcessCustomAudit("retried", "refused"));
		// Runs the retry on this thread instead of waiting five minutes for the timer.
		Runnable retry = new FailedProcessAuditCache.CacheToDatabase();

		// While the constraint holds, the retry logs message 44 once and keeps both audits.
		retry.run();
		assertEquals(1, AuditLayer.logged(44).size());
		assertEquals(2, FailedProcessAuditCache.size());

		// With the constraint dropped the retry writes both, empties the cache, and logs message
		// 43 with the count 2, then message 42.
		takeAgain();
		retry.run();
		assertEquals(0, FailedProcessAuditCache.size());
		assertEquals(2, ProcessCustomAudit.readFromDatabase("retried").length);
		assertEquals(1, AuditLayer.logged(43).size());
		assertTrue(AuditLayer.logged(43).get(0).contains("2"));
		assertEquals(1, AuditLayer.logged(42).size());
	}

	/** The audit as the disk store holds it: an Element serialized and read back. */
	private static ProcessStepAudit serializedAndRead(ProcessStepAudit audit) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes))
		{
			// Wraps the audit in an Element as the disk store does, so the audit goes through Java
			// serialization.
			out.writeObject(new Element(audit.getKey(), audit));
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())))
		{
			ProcessStepAudit read = (ProcessStepAudit) ((Element) in.readObject()).getObjectValue();
			assertEquals(audit.getKey(), read.getKey());
			return read;
		}
	}

	@Test
	public void aHeldStepAuditKeepsItsPipelineWhenSerialized() throws Exception
	{
		ProcessStepAudit read = serializedAndRead(new ProcessStepAudit("kept", 1, "S1", 1, AuditStatus.FAILED, 0, null,
			IDataFactory.create(new Object[][] {{"orderId", "A-1"}})));
		assertEquals("A-1", ((IData) read.getPipeline()).get("orderId"));
	}

	@Test
	public void aStepAuditWhosePipelineCannotBeEncodedIsStillSerializedWithoutIt() throws Exception
	{
		// The pipeline holds a bare Object: the audit still serializes and comes back with a null
		// pipeline.
		ProcessStepAudit read = serializedAndRead(new ProcessStepAudit("unencoded", 1, "S1", 1, AuditStatus.FAILED, 0, null,
			IDataFactory.create(new Object[][] {{"lock", new Object()}})));
		assertNull(read.getPipeline());
	}
}
