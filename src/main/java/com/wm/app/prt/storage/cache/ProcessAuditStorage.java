/*
 * Wraps the ProcessAudit JDBC pool. getConnection hands out pooled connections set to auto-commit,
 * releaseConnection returns them to the pool, and getStatement reuses prepared statements cached
 * per connection under a handle name. SQL errors from the pool are rethrown as ISRuntimeException.
 */
package com.wm.app.prt.storage.cache;

import com.wm.app.b2b.server.ISRuntimeException;
import com.wm.app.b2b.server.JDBCConnectionManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public final class ProcessAuditStorage {

	private static final String PROCESS_AUDIT_POOL = "ProcessAudit";

	private ProcessAuditStorage() {
	}

	public static Connection getConnection() throws ISRuntimeException {
		Connection conn = null;
		try {
			conn = JDBCConnectionManager.getConnection(PROCESS_AUDIT_POOL);
			if (conn != null)
			{
				// Every caller starts in auto-commit mode; writers that need a transaction switch
				// it off themselves.
				conn.setAutoCommit(true);
			}
		} catch (SQLException e) {
			throw new ISRuntimeException(e);
		}
		return conn;
	}

	public static void releaseConnection(Connection conn) throws ISRuntimeException{
		// A null connection is accepted, so finally blocks can call this whether or not
		// getConnection succeeded.
		if (conn != null)
		{
			try {
				JDBCConnectionManager.releaseConnection(PROCESS_AUDIT_POOL, conn);
			} catch (SQLException e) {
			throw new ISRuntimeException(e);
			}
		}
	}

	public static PreparedStatement getStatement(Connection conn, String sql, String handle)
	         throws SQLException {
		PreparedStatement stmt = (PreparedStatement) JDBCConnectionManager.getCacheStatement(
		        PROCESS_AUDIT_POOL, handle, conn);
		// Only the first call for a handle on a connection prepares sql and caches it. Later calls
		// return the cached statement and ignore sql, so each handle must always be used with the
		// same SQL text.
		if (stmt == null) {
			stmt = conn.prepareStatement(sql);
			JDBCConnectionManager.addCacheStatement(PROCESS_AUDIT_POOL, handle,
			        conn, stmt);
		}
		return stmt;
	}

}
