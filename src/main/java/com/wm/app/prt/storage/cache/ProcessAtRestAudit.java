/*
 * Records that a process instance is at rest by storing its instance id and iteration and
 * inserting them into the at-rest table. The insert runs on a connection the caller supplies and
 * uses a prepared statement that ProcessAuditStorage caches under a fixed handle.
 */
package com.wm.app.prt.storage.cache;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 *
 * This class is used to write audit data when a process instance is at rest.
 *
 */
public class ProcessAtRestAudit extends BaseAudit {

	private static final long serialVersionUID = 1266384159201699501L;

	private String instanceId;
	private Integer instanceIter;

	public static final String TABLE_NAME = "PRA_Process_At_Rest";

	private static final String PROCESS_AT_REST_INS =
			"insert into PRA_PROCESS_AT_REST (" +
			"AUDITTIMESTAMP" +
			",INSERTTIMESTAMP" +
			",SERVERID" +
			",INSTANCEID" +
			",INSTANCEITERATION" +
			") values (?,?,?,?,?)";

	public ProcessAtRestAudit(String instanceId, Integer instanceIter) {
		this.instanceId = instanceId;
		this.instanceIter = instanceIter;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public Integer getInstanceIter() {
		return instanceIter;
	}

	@Override
	public String getKey() {
		// The key joins the instance id, the iteration and the audit time in milliseconds; for
		// example, id p1, iteration 2 and time 1000 give "p1.2.1000".
		return instanceId + "." +  instanceIter + "." +
				getAuditTimestamp().getTime();
	}

	@Override
	public void writeToDatabase(Connection conn) throws SQLException
	{
			PreparedStatement stmt = ProcessAuditStorage.getStatement(conn, PROCESS_AT_REST_INS, "PROCESS_AT_REST_INS");
			// Column 1 holds the time stored on this audit object and column 2 holds the time of
			// the write itself, and both are bound with the GMT calendar.
			stmt.setTimestamp(1, new Timestamp(getAuditTimestamp().getTime()), AuditUtil.getGMTCalendar());
			stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()), AuditUtil.getGMTCalendar());
			stmt.setString(3, this.getServerId());
			stmt.setString(4, instanceId);
			// instanceIter is unboxed here, so it must not be null.
			stmt.setInt(5, instanceIter);
			// The statement is not closed because getStatement keeps it in the pool's statement
			// cache for reuse.
			stmt.executeUpdate();
	}

}
