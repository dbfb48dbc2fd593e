/*
 * Tests the path of audits from ProcessAuditCache into the H2 tables and back. One test puts one
 * audit of each kind, waits for write-behind and checks what each type reads back. Another checks
 * reads that find no rows and reads whose query fails. A third checks that put writes at once
 * while the ProcessAudit cache is absent. Every test first runs AuditLayer.start.
 */
package com.wm.app.prt.storage.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.wm.app.b2b.server.AuditLogManager;
import com.wm.data.IData;
import com.wm.data.IDataFactory;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class AuditTrailTest
{
	@Before
	public void start() throws Exception
	{
		AuditLayer.start();
	}

	/**
	 * Gives the first row whose value at key equals value, and fails listing all rows if none
	 * does; value must not be null.
	 */
	private static IData find(IData[] rows, String key, Object value)
	{
		for (IData row : rows)
		{
			if (value.equals(row.get(key)))
			{
				return row;
			}
		}
		throw new AssertionError("no row with " + key + "=" + value + " in " + Arrays.toString(rows));
	}

	@Test
	public void everyAuditTypeReachesItsTableThroughWriteBehindAndReadsBack() throws Exception
	{
		String pid = "trail";
		// Two process audits for the same instance and iteration, one with no parent and one as a
		// subprocess child, so the process read gives two rows told apart by status.
		ProcessAuditCache.put(new ProcessAudit(pid, 1, "Model", "2", AuditStatus.STARTED, null, null, null, null, null, null));
		ProcessAuditCache.put(new ProcessAudit(pid, 1, "Model", "2", AuditStatus.FAILED, "parent", 1, "P1", 1, 1, 3));
		ProcessAuditCache.put(new ProcessStepAudit(pid, 1, "S1", 1, AuditStatus.ENDED, 0, "sub",
			IDataFactory.create(new Object[][] {{"orderId", "A-1"}})));
		// A bare Object cannot be serialized, so this pipeline cannot be encoded; S2 is expected
		// to read back with pipelineFlag 0.
		ProcessAuditCache.put(new ProcessStepAudit(pid, 1, "S2", 1, AuditStatus.ENDED, 0, null,
			IDataFactory.create(new Object[][] {{"lock", new Object()}})));
		ProcessAuditCache.put(new ProcessStepLoopAudit(pid, 1, "L1", 1, 2, AuditStatus.WAITING));
		ProcessAuditCache.put(new StepLoggedFieldAudit(pid, 1, "S1", 1, "Order", "orderId", null, "A-1", Boolean.TRUE));
		ProcessAuditCache.put(new StepLoggedFieldAudit(pid, 1, "S1", 1, "Order", "rate", null, 0.1, Boolean.TRUE));
		ProcessAuditCache.put(new StepLoopLoggedFieldAudit(pid, 1, "L1", 1, 2, "Order", "amount", null, 0.1, Boolean.FALSE));
		ProcessAuditCache.put(new StepMessageAudit(pid, 1, "S1", 1, 3, "brief", "full"));
		ProcessAuditCache.put(new StepTransitionAudit(pid, 1, "S1", 1, "S2"));
		ProcessAuditCache.put(new ProcessActionAudit(pid, 1, null, null, 3, "admin"));
		ProcessAuditCache.put(new ProcessCustomAudit(pid, "customer-42"));
		ProcessAuditCache.put(new ErrorAudit(pid, 1, null, null, "boom", "trace", "svc"));
		ProcessAuditCache.put(new ProcessAtRestAudit(pid, 1));

		// Polls until the at-rest row exists and the process read gives both rows; the later
		// checks take the other audits as written by then.
		AuditLayer.waitFor("write-behind", () -> ((Number) AuditLayer.row(
			"select count(*) from PRA_PROCESS_AT_REST where INSTANCEID = 'trail'")[0]).intValue() == 1
			&& ProcessAudit.readFromDatabase(pid, 1) != null && ProcessAudit.readFromDatabase(pid, 1).length == 2);

		// Order matters: reads[0] holds processes, reads[1] steps, and so on through reads[9] for
		// errors, as the checks below index them.
		IData[][] reads = {
			ProcessAudit.readFromDatabase(pid, 1), ProcessStepAudit.readFromDatabase(pid, 1),
			ProcessStepLoopAudit.readFromDatabase(pid, 1), StepLoggedFieldAudit.readFromDatabase(pid, 1),
			StepLoopLoggedFieldAudit.readFromDatabase(pid, 1), StepMessageAudit.readFromDatabase(pid, 1),
			StepTransitionAudit.readFromDatabase(pid, 1), ProcessActionAudit.readFromDatabase(pid, 1),
			ProcessCustomAudit.readFromDatabase(pid), ErrorAudit.readFromDatabase(pid, 1)};
		for (IData[] rows : reads)
		{
			// A read with no rows gives null, so each type must have reached its table.
			assertNotNull(rows);
			assertEquals(AuditLogManager.getAuditServerId(), rows[0].get("serverId"));
			assertNotNull(rows[0].get("auditTimestamp"));
			assertNotNull(rows[0].get("insertTimestamp"));
		}
		Object[] atRest = AuditLayer.row("select SERVERID, AUDITTIMESTAMP, INSERTTIMESTAMP from PRA_PROCESS_AT_REST where INSTANCEID = 'trail'");
		assertEquals(AuditLogManager.getAuditServerId(), atRest[0]);
		assertNotNull(atRest[1]);
		assertNotNull(atRest[2]);

		IData started = find(reads[0], "status", "1 (Started)");
		assertNull(started.get("parentInstanceId"));
		assertNull(started.get("parentStepType"));
		IData failed = find(reads[0], "status", "4 (Failed)");
		assertEquals("parent", failed.get("parentInstanceId"));
		assertEquals("3 (Subprocess)", failed.get("parentStepType"));
		// The null parent fields are checked in the table itself too, not only in the read.
		assertEquals(Arrays.asList(null, null, null, null, null, null), Arrays.asList(AuditLayer.row(
			"select PARENTINSTANCEID, PARENTINSTANCEITERATION, PARENTSTEPID, PARENTSTEPITERATION, PARENTLOOPITERATION, PARENTSTEPTYPE"
			+ " from PRA_PROCESS where INSTANCEID = 'trail' and STATUS = 1")));

		IData step = find(reads[1], "stepId", "S1");
		assertEquals("2 (Completed)", step.get("status"));
		// The flag is 1 when a pipeline was stored, and that pipeline decodes back to the same
		// IData.
		assertEquals(1, step.get("pipelineFlag"));
		assertEquals("A-1", ((IData) step.get("pipeline")).get("orderId"));
		assertEquals(0, find(reads[1], "stepId", "S2").get("pipelineFlag"));
		assertEquals("16 (Waiting)", reads[2][0].get("status"));
		assertEquals(2, reads[2][0].get("loopIteration"));
		// A TRUE input flag reads back as "1 (Input)" and FALSE as "0 (Output)"; a string value
		// fills stringValue with numberValue null, while a number fills numberValue.
		assertEquals("1 (Input)", reads[3][0].get("inputField"));
		assertEquals("A-1", find(reads[3], "fieldName", "orderId").get("stringValue"));
		assertNull(find(reads[3], "fieldName", "orderId").get("numberValue"));
		assertEquals(0.1, find(reads[3], "fieldName", "rate").get("numberValue"));
		assertEquals("0 (Output)", reads[4][0].get("inputField"));
		assertEquals(0.1, reads[4][0].get("numberValue"));
		assertEquals("3 (Warning)", reads[5][0].get("entryType"));
		assertEquals("S2", reads[6][0].get("targetStepId"));
		assertEquals("3 (CANCEL)", reads[7][0].get("action"));
		assertEquals("customer-42", reads[8][0].get("customId"));
		assertEquals("boom", reads[9][0].get("errorMessage"));
		assertNull(reads[9][0].get("stepId"));
		assertNull(reads[9][0].get("stepIteration"));
		// Null step id and iteration given to ErrorAudit and ProcessActionAudit stay SQL nulls in
		// their tables.
		assertEquals(Arrays.asList(null, null), Arrays.asList(AuditLayer.row("select STEPID, STEPITERATION from PRA_ERROR where INSTANCEID = 'trail'")));
		assertEquals(Arrays.asList(null, null), Arrays.asList(AuditLayer.row("select STEPID, STEPITERATION from PRA_PROCESS_ACTION where INSTANCEID = 'trail'")));
	}

	@Test
	public void readGivesNullWithoutRowsAndAnExceptionRowWhenItsQueryFails() throws Exception
	{
		assertNull(StepMessageAudit.readFromDatabase("nobody", 1));
		// Dropping a column the read selects makes its query fail; the read then gives one row
		// whose Exception key holds the failure instead of throwing.
		AuditLayer.sql("alter table PRA_STEP_MESSAGE drop column FULLMESSAGE");
		try
		{
			IData[] rows = StepMessageAudit.readFromDatabase("nobody", 1);
			assertEquals(1, rows.length);
			assertNotNull(rows[0].get("Exception"));
		}
		finally
		{
			// In finally so the table is whole again for later tests even when an assertion fails.
			AuditLayer.sql("alter table PRA_STEP_MESSAGE add column FULLMESSAGE varchar");
		}
	}

	@Test
	public void withoutProcessAuditCachePutWritesAtOnce() throws Exception
	{
		AuditLayer.withoutCache("ProcessAudit", ProcessAuditCache::init, () -> {
			// With the cache gone, put writes straight to the database, so the read right after it
			// needs no wait.
			ProcessAuditCache.put(new StepTransitionAudit("direct", 1, "A", 1, "B"));
			assertEquals("B", StepTransitionAudit.readFromDatabase("direct", 1)[0].get("targetStepId"));
		});
		// the cache given back writes behind again
		ProcessAuditCache.put(new StepTransitionAudit("behind", 1, "A", 1, "B"));
		// The write is deferred again, so it is polled for.
		AuditLayer.waitFor("write-behind", () -> StepTransitionAudit.readFromDatabase("behind", 1) != null);
	}
}
