/*
 * Records a custom id attached to a process instance by inserting the instance id and custom id,
 * with timestamps, into the custom table. It also returns every custom id stored for an instance,
 * in audit-time order, as IData rows. Writes run on a connection the caller owns and use a cached
 * statement; reads open and release their own pooled connection and return null when nothing is
 * found.
 */
package com.wm.app.prt.storage.cache;

import com.wm.data.IData;
import com.wm.data.IDataFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.LinkedList;
import java.util.List;

/**
 *
 * This class is used to write custom ids of a process instance.
 *
 */
public class ProcessCustomAudit extends BaseAudit {

	private static final long serialVersionUID = -2933831936425422549L;

	private final String instanceId;

	private final String customId;

	public static final String TABLE_NAME = "PRA_Process_Custom";

	private static final String PROCESS_CUSTOM_INS =
			"insert into PRA_PROCESS_CUSTOM (" +
			"AUDITTIMESTAMP" +
			",INSERTTIMESTAMP" +
			",SERVERID" +
			",INSTANCEID" +
			",CUSTOMID" +
			") values (?,?,?,?,?)";

	public ProcessCustomAudit(String instanceId, String customId) {
		this.instanceId = instanceId;
		this.customId = customId;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public String getCustomId() {
		return customId;
	}

	@Override
	public String getKey() {
		// For example, instance p1, custom id order42 and audit time 1000 give the key
		// "p1.order42.1000".
		return instanceId + "." + customId + "." +
				getAuditTimestamp().getTime();
	}

	@Override
	public void writeToDatabase(Connection conn) throws SQLException
	{
		PreparedStatement stmt = ProcessAuditStorage.getStatement(conn, PROCESS_CUSTOM_INS, "PROCESS_CUSTOM_INS");
		// The audit time stored on this object and the current time of the write are both bound
		// with the GMT calendar.
		stmt.setTimestamp(1, new Timestamp(getAuditTimestamp().getTime()), AuditUtil.getGMTCalendar());
		stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()), AuditUtil.getGMTCalendar());
		stmt.setString(3, this.getServerId());
		stmt.setString(4, instanceId);
		stmt.setString(5, customId);
		stmt.executeUpdate();
	}

	/**
	 * The query filters only on the instance id, with no iteration, so custom ids recorded under
	 * any iteration of the instance are all returned.
	 */
	private static final String PROCESS_CUSTOM_SEL =
			"select AUDITTIMESTAMP" +
			",INSERTTIMESTAMP" +
			",SERVERID" +
			",CUSTOMID" +
			" from PRA_PROCESS_CUSTOM where INSTANCEID = ? order by AUDITTIMESTAMP ASC";

	public static IData[] readFromDatabase(String instanceId) {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet set = null;
		List returnRows = new LinkedList();
		try {
			conn = ProcessAuditStorage.getConnection();
			stmt = ProcessAuditStorage.getStatement(conn, PROCESS_CUSTOM_SEL, "PROCESS_CUSTOM_SEL");
			stmt.setString(1, instanceId);
			set = stmt.executeQuery();
			while (set.next()) {
				Timestamp auditTimestamp = set.getTimestamp(1);
				Timestamp insertTimestamp = set.getTimestamp(2);
				String serverId = set.getString(3);
				String customId = set.getString(4);
				IData rowData = IDataFactory.create(new Object[][]{
						{"customId", customId},
						{"auditTimestamp", auditTimestamp.toString()},
						{"insertTimestamp", insertTimestamp.toString()},
						{"serverId", serverId}
					});
				returnRows.add(rowData);
			}
		} catch (SQLException e) {
			// Rows read before the failure are passed along with the exception.
			handleDatabaseReadException(returnRows, e);
		} finally {
			// The connection goes back to the pool even on failure; the cached statement stays
			// open.
			ProcessAuditStorage.releaseConnection(conn);
		}
		// When there are no rows, null is returned instead of an empty array.
		if (returnRows.isEmpty()) {
			return null;
		} else {
			IData[] returnData = new IData[returnRows.size()];
			returnRows.toArray(returnData);
			return returnData;
		}
	}

}
