/*
 * Brings up the audit storage layer once per JVM and gives the tests helpers to inspect it. start
 * points the ProcessAudit pool at an in-memory H2 database, points saved cache configurations at a
 * fresh temp folder, captures every record of the com.wm.app.prt logger and its child loggers,
 * then runs CacheStartup.start. Later calls only clear the held failed audits and the captured
 * messages. The other helpers read the log and the database, poll for write-behind results, and
 * take a cache away for a while.
 */
package com.wm.app.prt.storage.cache;

import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.sf.ehcache.Cache;
import net.sf.ehcache.config.CacheConfiguration;

/** Starts the audit layer once per test run, as the host does, and gives the tests their checks. */
final class AuditLayer
{
	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections, so the pool and
	 * the helpers' own connections all see the same tables.
	 */
	static final String URL = "jdbc:h2:mem:audit;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:ProcessAudit.sql'";
	private static final List<String> messages = new ArrayList<String>();
	private static final Logger peLogger = Logger.getLogger("com.wm.app.prt");
	/**
	 * Read and set only inside synchronized start, so setup runs once however many test classes
	 * call it.
	 */
	private static boolean started;

	private AuditLayer()
	{
	}

	static synchronized void start() throws Exception
	{
		if (!started)
		{
			System.setProperty("jdbc.ProcessAudit.url", URL);
			System.setProperty("cache.config.dir", Files.createTempDirectory("pe-cache-config").toString());
			peLogger.setLevel(Level.ALL);
			peLogger.addHandler(new Handler()
			{
				@Override
				public void publish(LogRecord record)
				{
					synchronized (messages)
					{
						messages.add(record.getMessage());
					}
				}

				@Override
				public void flush()
				{
				}

				@Override
				public void close()
				{
				}
			});
			// Must follow the system properties, which the pool and the cache configuration code
			// read.
			CacheStartup.start();
			started = true;
		}
		// the disk store outlives a run: each test starts from an empty FailedProcessAudit cache
		BaseCache.cacheMgr.getCache("FailedProcessAudit").removeAll();
		synchronized (messages)
		{
			messages.clear();
		}
	}

	/** The logged messages of that number. */
	static List<String> logged(int id)
	{
		List<String> found = new ArrayList<String>();
		synchronized (messages)
		{
			for (String message : messages)
			{
				// The trailing space keeps id 4 from matching a message that starts with "[40] ".
				if (message.startsWith("[" + id + "] "))
				{
					found.add(message);
				}
			}
		}
		return found;
	}

	static void sql(String statement) throws SQLException
	{
		try (Connection conn = DriverManager.getConnection(URL); Statement stmt = conn.createStatement())
		{
			stmt.execute(statement);
		}
	}

	static Object[] row(String query) throws SQLException
	{
		try (Connection conn = DriverManager.getConnection(URL); Statement stmt = conn.createStatement();
			ResultSet set = stmt.executeQuery(query))
		{
			assertTrue("no row for " + query, set.next());
			Object[] row = new Object[set.getMetaData().getColumnCount()];
			for (int i = 0; i < row.length; i++)
			{
				row[i] = set.getObject(i + 1);
			}
			return row;
		}
	}

	static void waitFor(String what, Callable<Boolean> condition) throws Exception
	{
		// 150 tries 100 ms apart give the 15 s limit; an exception from the condition ends the
		// wait at once.
		for (int i = 0; i < 150; i++)
		{
			if (condition.call())
			{
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("waited 15 s for " + what);
	}

	interface Step
	{
		void run() throws Exception;
	}

	/** Runs the body while the cache manager lacks that cache, then gives the cache back and inits again. */
	static void withoutCache(String name, Step init, Step body) throws Exception
	{
		CacheConfiguration config = BaseCache.cacheMgr.getCache(name).getCacheConfiguration().clone();
		BaseCache.cacheMgr.removeCache(name);
		try
		{
			// init runs while the cache is missing, so body sees what init leaves in that case;
			// finally restores the cloned configuration and reruns init even if body fails.
			init.run();
			body.run();
		}
		finally
		{
			BaseCache.cacheMgr.addCache(new Cache(config));
			init.run();
		}
	}
}
