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
 * An object containing an error, message or warning recorded for a step.
 */
public class StepMessageAudit extends BaseAudit
{
	private static final long serialVersionUID = -1657484902007630604L;
	private final String instanceId, stepId, briefMessage, fullMessage;
	private final Integer instanceIter, stepIter, entryType;
	
	public static final String TABLE_NAME = "PRA_Step_Message";
	
	private static final String STEP_MESSAGE_INS = "insert into PRA_STEP_MESSAGE (AUDITTIMESTAMP,INSERTTIMESTAMP,SERVERID,INSTANCEID,INSTANCEITERATION,STEPID,STEPITERATION,ENTRYTYPE,BRIEFMESSAGE,FULLMESSAGE) values (?,?,?,?,?,?,?,?,?,?)";
	/**
	 * INSTANCEID and INSTANCEITERATION are not selected because they are the filter. The column
	 * order here fixes the getXxx indexes used in readFromDatabase.
	 */
	private static final String STEP_MESSAGE_SEL = "select AUDITTIMESTAMP,INSERTTIMESTAMP,SERVERID,STEPID,STEPITERATION,ENTRYTYPE,BRIEFMESSAGE,FULLMESSAGE from PRA_STEP_MESSAGE where INSTANCEID = ? and INSTANCEITERATION = ? order by AUDITTIMESTAMP ASC";
	
	/**
	 * Creates a new message audit object.
	 * @param instanceId The ID of the process instance in which the message is found.
	 * @param instanceIter The iteration of the process instance in which the message is found.
	 * @param stepId The ID of the step the message belongs to.
	 * @param stepIter The iteration of the step the message belongs to.
	 * @param entryType The type of entry (1 = error, 2 = message, 3 = warning).
	 * @param briefMessage The brief (i.e. header) message.
	 * @param fullMessage The full (i.e. body) message.
	 */
	public StepMessageAudit(String instanceId, Integer instanceIter, String stepId, Integer stepIter, Integer entryType, String briefMessage, String fullMessage)
	{
		this.instanceId = instanceId;
		this.instanceIter = instanceIter;
		this.stepId = stepId;
		this.stepIter = stepIter;
		this.entryType = entryType;
		this.briefMessage = briefMessage;
		this.fullMessage = fullMessage;
	}
	
	/**
	 * Gets the ID of the process instance in which the message is found.
	 * @return The process instance ID.
	 */
	public String getInstanceId()
	{
		return instanceId;
	}
	
	/**
	 * Gets the iteration of the process instance in which the message is found.
	 * @return The process instance iteration.
	 */
	public Integer getInstanceIter()
	{
		return instanceIter;
	}
	
	/**
	 * Gets the ID of the step the message belongs to.
	 * @return The step ID.
	 */
	public String getStepId()
	{
		return stepId;
	}
	
	/**
	 * Gets the iteration of the step the message belongs to.
	 * @return The step iteration.
	 */
	public Integer getStepIter()
	{
		return stepIter;
	}
	
	/**
	 * Gets the type of entry (1 = error, 2 = message, 3 = warning).
	 * @return The entry type.
	 */
	public Integer getEntryType()
	{
		return entryType;
	}
	
	/**
	 * Gets the brief (i.e. header) message.
	 * @return The header message.
	 */
	public String getBriefMessage()
	{
		return briefMessage;
	}
	
	/**
	 * Gets the full (i.e. body) message.
	 * @return The body message, or null if none was supplied.
	 */
	public String getFullMessage()
	{
		return fullMessage;
	}
	
	/**
	 * Gets the key that identifies this item uniquely.
	 * @return The key that identifies this item uniquely.
	 */
	public String getKey()
	{
		// The key leaves out entryType and the message text, so two entries for the same step
		// iteration recorded in the same millisecond share a key.
		return instanceId + "." + instanceIter + "." + stepId + "." + stepIter + "." + getAuditTimestamp().getTime();
	}
	
	/**
	 * Writes the data objects as rows in the database.
	 * @param conn The database connection.
	 */
	public void writeToDatabase(Connection conn) throws SQLException
	{
		PreparedStatement stmt = ProcessAuditStorage.getStatement(conn, STEP_MESSAGE_INS, "STEP_MESSAGE_INS");
		// Both timestamps are bound through the GMT calendar. The insert time is the write time,
		// not the audit time.
		stmt.setTimestamp(1, new Timestamp(getAuditTimestamp().getTime()), AuditUtil.getGMTCalendar());
		stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()), AuditUtil.getGMTCalendar());
		stmt.setString(3, getServerId());
		stmt.setString(4, instanceId);
		// setInt unboxes, so instanceIter, stepIter and entryType must be non-null or a
		// NullPointerException is thrown.
		stmt.setInt(5, instanceIter);
		stmt.setString(6, stepId);
		stmt.setInt(7, stepIter);
		stmt.setInt(8, entryType);
		stmt.setString(9, briefMessage);
		stmt.setString(10, fullMessage);
		stmt.executeUpdate();
	}
	
	/**
	 * Reads database rows into data objects that can be consumed by Integration Server.
	 * @param instanceId The ID of the process instance for which to read data.
	 * @param instanceIter The iteration of the process instance for which to read data.
	 * @return The data objects whose contents came from the database rows.
	 */
	public static IData[] readFromDatabase(String instanceId, Integer instanceIter)
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet set = null;
		List returnRows = new LinkedList();
		try
		{
			conn = ProcessAuditStorage.getConnection();
			stmt = ProcessAuditStorage.getStatement(conn, STEP_MESSAGE_SEL, "STEP_MESSAGE_SEL");
			stmt.setString(1, instanceId);
			// A null instanceIter throws a NullPointerException here. It is not caught, but the
			// finally block still releases the connection.
			stmt.setInt(2, instanceIter);
			set = stmt.executeQuery();
			while (set.next())
			{
				Timestamp auditTimestamp = set.getTimestamp(1);
				Timestamp insertTimestamp = set.getTimestamp(2);
				String serverId = set.getString(3);
				String stepId = set.getString(4);
				int stepIter = set.getInt(5);
				int entryType = set.getInt(6);
				String briefMessage = set.getString(7);
				String fullMessage = set.getString(8);
				// For example, 3 gives "3 (Warning)". A code outside 1 to 3 gives for example "7
				// (Unknown)".
				String entryTypeStr = entryType + " (" + getEntryTypeString(entryType) + ")";
				IData rowData = IDataFactory.create(new Object[][] {
					{ "stepId", stepId },
					{ "stepIteration", stepIter },
					{ "entryType", entryTypeStr },
					{ "briefMessage", briefMessage },
					{ "fullMessage", fullMessage },
					{ "auditTimestamp", auditTimestamp.toString() },
					{ "insertTimestamp", insertTimestamp.toString() },
					{ "serverId", serverId }
				});
				returnRows.add(rowData);
			}
		}
		catch (SQLException e)
		{
			handleDatabaseReadException(returnRows, e);
		}
		finally
		{
			ProcessAuditStorage.releaseConnection(conn);
		}
		// An empty result, including one after a handled SQLException, is returned as null.
		if (returnRows.isEmpty()) return null;
		IData[] returnData = new IData[returnRows.size()];
		returnRows.toArray(returnData);
		return returnData;
	}
	
	/**
	 * Uses the codes documented on the constructor: 1 is error, 2 is message, 3 is warning.
	 */
	private static String getEntryTypeString(int code)
	{
		switch (code)
		{
			case 2:
				return "Message";
			case 3:
				return "Warning";
			case 1:
				return "Error";
			default:
				return "Unknown";
		}
	}
}
