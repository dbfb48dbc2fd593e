/*
 * Runs one order process through the audit layer end to end: it sets the database URL and cache
 * directory, starts the caches, then puts a process start, an ended step with its pipeline, a
 * logged field, a transition and a process end into ProcessAuditCache. Between them it opens and
 * closes a latch on the next step. It polls until the rows reach the database, prints each table,
 * then stops the caches.
 */
package com.wm.app.prt.example;

import com.wm.app.b2b.server.cache.CacheManagerUtil;
import com.wm.app.prt.storage.cache.AuditStatus;
import com.wm.app.prt.storage.cache.CacheStartup;
import com.wm.app.prt.storage.cache.ProcessAudit;
import com.wm.app.prt.storage.cache.ProcessAuditCache;
import com.wm.app.prt.storage.cache.ProcessStepAudit;
import com.wm.app.prt.storage.cache.StepLatchCache;
import com.wm.app.prt.storage.cache.StepLoggedFieldAudit;
import com.wm.app.prt.storage.cache.StepTransitionAudit;
import com.wm.data.IData;
import com.wm.data.IDataFactory;

/**
 * Does the host's part: gives the settings, starts the audit layer, records the audits of one
 * process instance as the engine would, and prints them as read back from the database.
 */
public final class AuditTrailExample
{
	public static void main(String[] args) throws InterruptedException
	{
		// DB_CLOSE_DELAY=-1 keeps the in-memory H2 database alive after its last connection
		// closes, and INIT runs the schema script on each connection.
		System.setProperty("jdbc.ProcessAudit.url",
			"jdbc:h2:mem:example;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:ProcessAudit.sql'");
		System.setProperty("cache.config.dir", "target/example-cache-config");
		CacheStartup.start();

		String pid = "order-" + System.currentTimeMillis();
		IData pipeline = IDataFactory.create(new Object[][] {{"orderId", "A-100"}, {"amount", 42.5}});
		ProcessAuditCache.put(new ProcessAudit(pid, 1, "OrderProcess", "1", AuditStatus.STARTED, null, null, null, null, null, null));
		ProcessAuditCache.put(new ProcessStepAudit(pid, 1, "ReceiveOrder", 1, AuditStatus.ENDED, 0, null, pipeline));
		ProcessAuditCache.put(new StepLoggedFieldAudit(pid, 1, "ReceiveOrder", 1, "Order", "orderId", null, "A-100", Boolean.TRUE));
		ProcessAuditCache.put(new StepTransitionAudit(pid, 1, "ReceiveOrder", 1, "ShipOrder"));

		StepLatchCache.openStepLatch(pid, "ShipOrder");
		System.out.println("ShipOrder latched: " + StepLatchCache.isStepLatched(pid, "ShipOrder"));
		StepLatchCache.closeStepLatch(pid, "ShipOrder");
		System.out.println("ShipOrder latched after close: " + StepLatchCache.isStepLatched(pid, "ShipOrder"));
		ProcessAuditCache.put(new ProcessAudit(pid, 1, "OrderProcess", "1", AuditStatus.ENDED, null, null, null, null, null, null));

		// write-behind writes the audits within a few seconds
		for (int i = 0; i < 100 && !written(pid); i++)
		{
			// At most 100 waits of 100 ms, about ten seconds; after that the rows are printed as
			// they stand.
			Thread.sleep(100);
		}
		print("PRA_PROCESS", ProcessAudit.readFromDatabase(pid, 1));
		print("PRA_PROCESS_STEP", ProcessStepAudit.readFromDatabase(pid, 1));
		print("PRA_STEP_LOGGED_FIELD", StepLoggedFieldAudit.readFromDatabase(pid, 1));
		print("PRA_STEP_TRANSITION", StepTransitionAudit.readFromDatabase(pid, 1));

		CacheStartup.stop();
		// CacheStartup.stop destroys only the failed-audit cache, so the manager holding the
		// others is shut down here.
		CacheManagerUtil.getCacheManager("SoftwareAG.IS.PE").shutdown();
	}

	private static boolean written(String pid)
	{
		IData[] processRows = ProcessAudit.readFromDatabase(pid, 1);
		// Two process rows are expected, one for each status put at STARTED and ENDED.
		return processRows != null && processRows.length == 2 && StepTransitionAudit.readFromDatabase(pid, 1) != null;
	}

	private static void print(String table, IData[] rows)
	{
		System.out.println(table + ":");
		// A null result prints as an empty table.
		for (IData row : rows == null ? new IData[0] : rows)
		{
			System.out.println("  " + row);
		}
	}
}
