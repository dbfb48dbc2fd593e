// Stand-in for Integration Server (the host program, which cannot be had here), written from this package's calls.
// A small JDBC pool: pool alias X takes its URL, user and password from the system properties
// jdbc.X.url, jdbc.X.user and jdbc.X.password. Released connections stay open and are handed out
// again; prepared statements are cached per connection under their handle.
package com.wm.app.b2b.server;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Properties;

public final class JDBCConnectionManager
{
	private static final Map<String, Deque<Connection>> idle = new HashMap<String, Deque<Connection>>();
	private static final Map<Connection, Map<String, Statement>> statements = new IdentityHashMap<Connection, Map<String, Statement>>();

	private JDBCConnectionManager()
	{
	}

	public static Connection getConnection(String pool) throws SQLException
	{
		synchronized (idle)
		{
			Deque<Connection> free = idle.get(pool);
			if (free != null && !free.isEmpty())
			{
				return free.pop();
			}
		}
		String url = System.getProperty("jdbc." + pool + ".url");
		if (url == null)
		{
			throw new SQLException("No JDBC URL is set for pool " + pool + " (system property jdbc." + pool + ".url)");
		}
		Properties info = new Properties();
		setIfGiven(info, "user", System.getProperty("jdbc." + pool + ".user"));
		setIfGiven(info, "password", System.getProperty("jdbc." + pool + ".password"));
		return DriverManager.getConnection(url, info);
	}

	private static void setIfGiven(Properties info, String key, String value)
	{
		if (value != null)
		{
			info.setProperty(key, value);
		}
	}

	public static void releaseConnection(String pool, Connection conn) throws SQLException
	{
		synchronized (idle)
		{
			idle.computeIfAbsent(pool, k -> new ArrayDeque<Connection>()).push(conn);
		}
	}

	public static Statement getCacheStatement(String pool, String handle, Connection conn)
	{
		synchronized (statements)
		{
			Map<String, Statement> cached = statements.get(conn);
			return cached == null ? null : cached.get(handle);
		}
	}

	public static void addCacheStatement(String pool, String handle, Connection conn, Statement stmt)
	{
		synchronized (statements)
		{
			statements.computeIfAbsent(conn, k -> new HashMap<String, Statement>()).put(handle, stmt);
		}
	}
}
