/*
 * Records one move of a process instance from a source step to a target step, and reads such moves
 * back. writeToDatabase inserts one row into PRA_STEP_TRANSITION through a statement prepared by
 * ProcessAuditStorage. The static readFromDatabase returns every row for one instance and
 * iteration, oldest audit time first, as IData maps.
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

public class StepTransitionAudit extends BaseAudit {
	private static final long serialVersionUID = -2472581316124489021L;

	private final String instanceId;
	private final Integer instanceIter;
	private final String sourceStepId;
	private final Integer sourceStepIter;
	private final String targetStepId;

	public static final String TABLE_NAME = "PRA_Step_Transition";
	private static final String STEP_TRANSITION_INS = "insert into "
			+ "PRA_STEP_TRANSITION "
			+ "(AUDITTIMESTAMP,INSERTTIMESTAMP,SERVERID,INSTANCEID,INSTANCEITERATION,SOURCESTEPID,SOURCESTEPITERATION,TARGETSTEPID) "
			+ "values (?,?,?,?,?,?,?,?)";
	/**
	 * Instance id and iteration are left out of the selected columns because they are the filter
	 * values.
	 */
	private static final String STEP_TRANSITION_SEL = "select AUDITTIMESTAMP,INSERTTIMESTAMP,SERVERID,SOURCESTEPID,SOURCESTEPITERATION,TARGETSTEPID "
			+ "from PRA_STEP_TRANSITION where INSTANCEID = ? and INSTANCEITERATION = ? order by AUDITTIMESTAMP ASC";

	public StepTransitionAudit(String instanceId, Integer instanceIter,
			String sourceStepId, Integer sourceStepIter, String targetStepId) {
		this.instanceId = instanceId;
		this.instanceIter = instanceIter;
		this.sourceStepId = sourceStepId;
		this.sourceStepIter = sourceStepIter;
		this.targetStepId = targetStepId;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public Integer getInstanceIter() {
		return instanceIter;
	}

	public String getSourceStepId() {
		return sourceStepId;
	}

	public Integer getSourceStepIter() {
		return sourceStepIter;
	}

	public String getTargetStepId() {
		return targetStepId;
	}

	@Override
	public String getKey() {
		// The key joins the five fields and the audit time in milliseconds with dots, e.g.
		// "i1.2.s1.1.s2.1700". The audit timestamp must already be set, since getTime is called on
		// it.
		return (instanceId + "." + instanceIter + "." + sourceStepId + "."
				+ sourceStepIter + "." + targetStepId + "." + getAuditTimestamp()
				.getTime());
	}

	@Override
	public void writeToDatabase(Connection conn) throws SQLException {
		PreparedStatement stmt = ProcessAuditStorage
				.getStatement(conn, STEP_TRANSITION_INS, "STEP_TRANSITION_INS");
		// Both timestamps are written against a GMT calendar: the audit time comes from the base
		// class, and the insert time is the clock at the moment of writing.
		stmt.setTimestamp(1, new Timestamp(getAuditTimestamp().getTime()),
				AuditUtil.getGMTCalendar());
		stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()),
				AuditUtil.getGMTCalendar());
		stmt.setString(3, getServerId());
		stmt.setString(4, instanceId);
		// instanceIter and sourceStepIter are unboxed by setInt, so both must be non-null.
		stmt.setInt(5, instanceIter);
		stmt.setString(6, sourceStepId);
		stmt.setInt(7, sourceStepIter);
		stmt.setString(8, targetStepId);
		// The caller owns conn; this method neither commits nor releases it.
		stmt.executeUpdate();
	}

	/**
	 * Read audit entries from the database.
	 * 
	 * @return audit entries, or null if there are none
	 */
	public static IData[] readFromDatabase(String instanceId, Integer instanceIter) {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet set = null;
		// Rows are gathered here, outside the try, so that the rows read before a failure can
		// still reach the exception handler.
		final List returnRows = new LinkedList();
		try {
			conn = ProcessAuditStorage.getConnection();
			stmt = ProcessAuditStorage.getStatement(conn, STEP_TRANSITION_SEL,
					"STEP_TRANSITION_SEL");
			stmt.setString(1, instanceId);
			stmt.setInt(2, instanceIter);
			set = stmt.executeQuery();
			while (set.next()) {
				final Timestamp auditTimestamp = set.getTimestamp(1);
				final Timestamp insertTimestamp = set.getTimestamp(2);
				final String serverId = set.getString(3);
				final String sourceStepId = set.getString(4);
				final int sourceStepIteration = set.getInt(5);
				final String targetStepId = set.getString(6);
				final IData rowData = IDataFactory.create(new Object[][] {
						{"sourceStepId", sourceStepId},
						{"sourceStepIteration", sourceStepIteration},
						{"targetStepId", targetStepId},
						{"auditTimestamp", auditTimestamp.toString()},
						{"insertTimestamp", insertTimestamp.toString()},
						{"serverId", serverId}});
				returnRows.add(rowData);
			}
		} catch (SQLException e) {
			handleDatabaseReadException(returnRows, e);
		} finally {
			// The connection is released whether the query succeeds or throws.
			ProcessAuditStorage.releaseConnection(conn);
		}
		// Callers must check for null. A failed query with no rows read yields null as well.
		if (returnRows.isEmpty())
			return null;
		final IData[] returnData = new IData[returnRows.size()];
		returnRows.toArray(returnData);
		return returnData;
	}
}
