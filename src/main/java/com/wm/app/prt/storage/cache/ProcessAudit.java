/*
 * Holds one audit entry for a process instance: its model, its status and an optional link to a
 * parent step. writeToDatabase inserts the entry as a row on a connection the caller supplies,
 * using a cached prepared statement. readFromDatabase opens its own pooled connection and returns
 * every row for one instance iteration, in audit-time order, as IData documents. The six parent
 * fields go into the database as a group, either all set or all null, and zero values read back
 * from those columns are returned as null.
 */
package com.wm.app.prt.storage.cache;

import com.wm.data.IData;
import com.wm.data.IDataFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.LinkedList;
import java.util.List;

/**
 *
 * This class is used to write audit data of a process instance.
 *
 */
public class ProcessAudit extends BaseAudit {

	private static final long serialVersionUID = 1423523818022397068L;

	private String instanceId;
	private Integer instanceIter;
	private String modelId;
	private String modelVersion;
	private Integer status;
	/**
	 * Whether this is null decides whether all six parent columns are written; when it is set, the
	 * four Integer parent fields are unboxed and must be non-null.
	 */
	private String parentInstanceId;
	private Integer parentInstanceIter;
	private String parentStepId;
	private Integer parentStepIter;
	private Integer parentLoopIter;
	private Integer parentStepType;

	public static final String TABLE_NAME = "PRA_Process";

	/**
	 * The fourteen placeholders are bound by position in writeToDatabase, so this column order
	 * must match the set calls. modelId is stored in the PROCESSKEY column.
	 */
	private static final String PROCESS_INS =
				"insert into PRA_PROCESS (" +
				"AUDITTIMESTAMP" +
				",INSERTTIMESTAMP" +
				",SERVERID" +
				",INSTANCEID" +
				",INSTANCEITERATION" +
				",PROCESSKEY" +
				",MODELVERSION" +
				",STATUS" +
				",PARENTINSTANCEID" +
				",PARENTINSTANCEITERATION" +
				",PARENTSTEPID" +
				",PARENTSTEPITERATION" +
				",PARENTLOOPITERATION" +
				",PARENTSTEPTYPE" +
				") values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

	public ProcessAudit(String instanceId, Integer instanceIter,
			String modelId, String modelVersion, Integer status,
			String parentInstanceId, Integer parentInstanceIter,
			String parentStepId, Integer parentStepIter, Integer parentLoopIter,
			Integer parentStepType) {
		this.instanceId = instanceId;
		this.instanceIter = instanceIter;
		this.modelId = modelId;
		this.modelVersion = modelVersion;
		this.status = status;
		this.parentInstanceId = parentInstanceId;
		this.parentInstanceIter = parentInstanceIter;
		this.parentStepId = parentStepId;
		this.parentStepIter = parentStepIter;
		this.parentLoopIter = parentLoopIter;
		this.parentStepType = parentStepType;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public Integer getInstanceIter() {
		return instanceIter;
	}

	public String getModelId() {
		return modelId;
	}

	public String getModelVersion() {
		return modelVersion;
	}

	public Integer getStatus() {
		return status;
	}

	public String getParentInstanceId() {
		return parentInstanceId;
	}

	public Integer getParentInstanceIter() {
		return parentInstanceIter;
	}

	public String getParentStepId() {
		return parentStepId;
	}

	public Integer getParentStepIter() {
		return parentStepIter;
	}

	public Integer getParentLoopIter() {
		return parentLoopIter;
	}

	public Integer getParentStepType() {
		return parentStepType;
	}

	@Override
	public String getKey() {
		// The key includes the status, so two status changes of one iteration at different times
		// get different keys; for example, instance p1, iteration 2, status 3 and time 1000 give
		// "p1.2.3.1000".
		return instanceId + "." +  instanceIter + "." + status + "." +
				getAuditTimestamp().getTime();
	}

	@Override
	public void writeToDatabase(Connection conn) throws SQLException
	{
		PreparedStatement stmt = ProcessAuditStorage.getStatement(conn, PROCESS_INS, "PROCESS_INS");
		// The audit time stored on this object and the current wall-clock time are both written
		// with the GMT calendar.
		stmt.setTimestamp(1, new Timestamp(getAuditTimestamp().getTime()), AuditUtil.getGMTCalendar());
		stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()), AuditUtil.getGMTCalendar());
		stmt.setString(3, this.getServerId());
		stmt.setString(4, instanceId);
		stmt.setInt(5, instanceIter);
		stmt.setString(6, modelId);
		stmt.setString(7, modelVersion);
		// status is unboxed, so a null status fails here before the insert runs.
		stmt.setInt(8, status);
		if (parentInstanceId != null) {
			stmt.setString(9, parentInstanceId);
			stmt.setInt(10, parentInstanceIter);
			stmt.setString(11, parentStepId);
			stmt.setInt(12, parentStepIter);
			stmt.setInt(13, parentLoopIter);
			stmt.setInt(14, parentStepType);
		} else {
			// The null types follow the column kinds: the parent instance id is NCHAR, the step id
			// is NVARCHAR and the numeric parent columns are SMALLINT.
			stmt.setNull(9, Types.NCHAR);
			stmt.setNull(10, Types.SMALLINT);
			stmt.setNull(11, Types.NVARCHAR);
			stmt.setNull(12, Types.SMALLINT);
			stmt.setNull(13, Types.SMALLINT);
			stmt.setNull(14, Types.SMALLINT);
		}
		stmt.executeUpdate();
	}

	/**
	 * The instance id and iteration are left out of the selected columns because they are the
	 * filter; ascending audit time returns the instance's history in order.
	 */
	private static final String PROCESS_SEL =
				"select AUDITTIMESTAMP" +
				",INSERTTIMESTAMP" +
				",SERVERID" +
				",PROCESSKEY" +
				",MODELVERSION" +
				",STATUS" +
				",PARENTINSTANCEID" +
				",PARENTINSTANCEITERATION" +
				",PARENTSTEPID" +
				",PARENTSTEPITERATION" +
				",PARENTLOOPITERATION" +
				",PARENTSTEPTYPE " +
				"from PRA_PROCESS where INSTANCEID = ? and INSTANCEITERATION = ? order by AUDITTIMESTAMP ASC";

	public static IData[] readFromDatabase(String instanceId, Integer instanceIter) {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet set = null;
		// This list is passed to handleDatabaseReadException if reading fails, so rows read before
		// the error go with it.
		List returnRows = new LinkedList();
		try {
			conn = ProcessAuditStorage.getConnection();
			stmt = ProcessAuditStorage.getStatement(conn, PROCESS_SEL, "PROCESS_SEL");
			stmt.setString(1, instanceId);
			stmt.setInt(2, instanceIter);
			set = stmt.executeQuery();
			while (set.next()) {
				Timestamp auditTimestamp = set.getTimestamp(1);
				Timestamp insertTimestamp = set.getTimestamp(2);
				String serverId = set.getString(3);
				String processKey = set.getString(4);
				String modelVersion = set.getString(5);
				int status = set.getInt(6);
				String parentInstanceId = set.getString(7);
				// JDBC getInt returns 0 for SQL NULL, so missing parent numbers arrive as 0, and
				// the checks further down turn them back into null.
				int parentInstanceIteration = set.getInt(8);
				String parentStepId = set.getString(9);
				int parentStepIteration = set.getInt(10);
				int parentLoopIteration = set.getInt(11);
				int parentStepType = set.getInt(12);
				// The numeric code is kept next to its label; status 3, for example, becomes "3 ("
				// followed by AuditStatus.codeToString(3) and ")".
				String statusStr = status + " (" + AuditStatus.codeToString(status) + ")";
				// A type of 2 gives "2 (Reference Subprocess)", while 0, or a NULL read as 0,
				// gives null.
				String parentStepTypeStr = parentStepType > 0 ?
						parentStepType + " (" + stepTypeToString(parentStepType) + ")" : null;
				IData rowData = IDataFactory.create(new Object[][]{
						{"status", statusStr},
						{"processKey", processKey},
						{"modelVersion", modelVersion},
						{"parentInstanceId", parentInstanceId},
						{"parentInstanceIteration", parentInstanceIteration > 0 ? parentInstanceIteration : null},
						{"parentStepId", parentStepId},
						{"parentStepIteration", parentStepIteration > 0 ? parentStepIteration : null},
						{"parentLoopIteration", parentLoopIteration > 0 ? parentLoopIteration : null},
						{"parentStepType", parentStepTypeStr},
						{"auditTimestamp", auditTimestamp.toString()},
						{"insertTimestamp", insertTimestamp.toString()},
						{"serverId", serverId}
					});
				returnRows.add(rowData);
			}
		} catch (SQLException e) {
			handleDatabaseReadException(returnRows, e);
		} finally {
			// The connection is released even when the query fails; the cached statement is left
			// open.
			ProcessAuditStorage.releaseConnection(conn);
		}
		// An empty result returns null rather than an empty array, so callers must check for null.
		if (returnRows.isEmpty()) {
			return null;
		} else {
			IData[] returnData = new IData[returnRows.size()];
			returnRows.toArray(returnData);
			return returnData;
		}
	}

	@Override
	public String toString() {
		// The output looks like "p1:2 m1:1 3 1000 srv1": instance:iteration, model:version,
		// status, audit milliseconds and server id.
		return instanceId + ":" + instanceIter + " " + modelId + ":" +
				modelVersion + " " + status + " " +
				getAuditTimestamp().getTime() + " " + getServerId();
	}

	/**
	 * Unlisted codes map to "Unknown". readFromDatabase only calls this for values above 0, so
	 * "None" is not reached from there.
	 */
	private static String stepTypeToString(int stepType) {
		switch(stepType) {
			case 0 :
				return "None";
			case 1:
				return "Call Activity";
			case 2:
				return "Reference Subprocess";
			case 3:
				return "Subprocess";
			default:
				return "Unknown";
		}
	}
}
