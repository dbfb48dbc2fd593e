/*
 * Records a process error as a serializable audit row for PRA_ERROR and reads those rows back for
 * one process instance. The constructor fixes every field. writeToDatabase binds them, together
 * with the inherited audit time and server id and the current time as insert time, into one insert
 * on a caller-supplied connection, and leaves the commit to the caller. readFromDatabase opens its
 * own connection, maps each row to an IData record in audit-time order, and returns null when
 * neither rows nor an error were found.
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
 * This object keeps track of audit information about the errors in the system.
 */
public class ErrorAudit extends BaseAudit
{
	private static final long serialVersionUID = -400577091486299066L;

	private final String instanceId;
	private final Integer instanceIter;
	private final String stepId;
	private final Integer stepIter;
	private final String errorMessage;
	private final String errorStackTrace;
	private final String serviceName;

	public static final String TABLE_NAME = "PRA_Error";
	
	private static final String ERROR_INS = 
		"insert into PRA_ERROR (" +
			  "AUDITTIMESTAMP," +
			  "INSERTTIMESTAMP," +
			  "SERVERID," +
			  "INSTANCEID," +
			  "INSTANCEITERATION," +
			  "STEPID," +
			  "STEPITERATION," +
			  "ERRORMESSAGE," +
			  "ERRORSTACKTRACE," +
			  "SERVICENAME) " +
		"values (?,?,?,?,?,?,?,?,?,?)";

	/**
	 * Columns are read by position in readFromDatabase, so their order here must match the getter
	 * indexes 1 to 8.
	 */
	private static final String ERROR_SEL = 
		"select " +	
			  "AUDITTIMESTAMP," +
			  "INSERTTIMESTAMP," +
			  "SERVERID," +
			  "STEPID," +
			  "STEPITERATION," +
			  "ERRORMESSAGE," +
			  "ERRORSTACKTRACE," +
			  "SERVICENAME " +
			"from PRA_ERROR" + 
			" where INSTANCEID = ? and " +
					"INSTANCEITERATION = ? order by AUDITTIMESTAMP ASC";

	public ErrorAudit(String instanceId, Integer instanceIter, String stepId, Integer stepIter,
						String errorMessage, String errorStackTrace, String serviceName)
	{
		this.instanceId = instanceId;
		this.instanceIter = instanceIter;
		this.stepId = stepId;
		this.stepIter = stepIter;
		this.errorMessage = errorMessage;
		this.errorStackTrace = errorStackTrace;
		this.serviceName = serviceName;
	}
	
	public String getInstanceId()
	{
		return(instanceId);
	}
	
	public Integer getInstanceIter()
	{
		return(instanceIter);
	}
	
	public String getStepId()
	{
		return(stepId);
	}
	
	public Integer getStepIter()
	{
		return(stepIter);
	}
	
	public String getErrorMessage()
	{
		return(errorMessage);
	}
	
	public String getErrorStackTrace()
	{
		return(errorStackTrace);
	}
	
	public String getServiceName() 
	{
		return(serviceName);
	}

	@Override
	public String getKey() 
	{
		// Joins the identifying fields and the audit time in milliseconds with dots. For example,
		// instance "p1", iteration 1, step "s2", iteration 3 and time 1000 give "p1.1.s2.3.1000",
		// and a null step shows as "null". Records with equal fields created in the same
		// millisecond share a key.
		return(instanceId + '.' + 
				instanceIter + '.' + 
				stepId + '.' + 
				stepIter + '.' + 
				getAuditTimestamp().getTime());
	}

	@Override
	public void writeToDatabase(Connection conn) throws SQLException 
	{
		PreparedStatement stmt =
			ProcessAuditStorage.getStatement(conn, ERROR_INS, 
							"ERROR_INS");

		// Both timestamps are bound through the shared GMT calendar. The first is the creation
		// time and the second the write time, so they differ for records replayed from the
		// failed-audit cache.
		stmt.setTimestamp(1, new Timestamp(getAuditTimestamp().getTime()), AuditUtil.getGMTCalendar());
		stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()), AuditUtil.getGMTCalendar());
		stmt.setString(3, getServerId());
		stmt.setString(4, instanceId);
		stmt.setInt(5, instanceIter);
		
		// Without a step id, both step columns are written as SQL NULL and stepIter is not read.
		if (stepId != null)
		{
			stmt.setString(6, stepId);
			stmt.setInt(7, stepIter);
		}
		else
		{
			stmt.setNull(6, Types.NVARCHAR);
			stmt.setNull(7, Types.SMALLINT);
		}
		
		stmt.setString(8, errorMessage);
		stmt.setString(9, errorStackTrace);
		stmt.setString(10, serviceName);
		stmt.executeUpdate();
	}
	
	//--------------------------------------------------------------------------------
	
	/**
	 * Retrieves errors for a specific process instance from the database.
	 * 
	 * publish parameters:
	 * 		instanceId
	 * 		instanceIter
	 * 
	 * publish return:
	 * 		audits[]
	 * 			0: record
	 * 				stepId
	 * 				stepIteration
	 * 				errorMessage
	 * 				errorStackTrace
	 * 				serviceName
	 * 				auditTimestamp
	 * 				insertTimestamp
	 * 				serverId
	 */
	public static IData[] readFromDatabase(String instanceId, Integer instanceIter) 
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet set =	null;
		List returnRows = new LinkedList();
		
		try
		{
			conn = ProcessAuditStorage.getConnection();
			stmt = ProcessAuditStorage.getStatement(conn, ERROR_SEL, "ERROR_SEL");
		
			stmt.setString(1, instanceId);
			stmt.setInt(2, instanceIter);
			set = stmt.executeQuery();
	
			while (set.next())
			{
				Timestamp auditTimestamp = set.getTimestamp(1);
				Timestamp insertTimestamp = set.getTimestamp(2);
				String serverId = set.getString(3);
				String stepId = set.getString(4);
				// getInt returns 0 for a NULL column, so below any value of 0 or less is reported
				// as a null stepIteration.
				int stepIter = set.getInt(5);
				String errorMessage = set.getString(6);
				String errorStackTrace = set.getString(7);
				String serviceName = set.getString(8);

				IData rowData = IDataFactory.create(
														new Object[][] {
															{"stepId",		stepId},
															{"stepIteration", 	stepIter > 0 ? Integer.valueOf(stepIter) : null},
															{"errorMessage", 	errorMessage},
															{"errorStackTrace", 	errorStackTrace},
															{"serviceName",	serviceName},
															{"auditTimestamp",	auditTimestamp.toString()},
															{"insertTimestamp",	insertTimestamp.toString()},
															{"serverId",		serverId}});	
				returnRows.add(rowData);
			} 
		}
		catch (SQLException e)
		{
			// Rows already read stay in the list, and an exception record is appended after them,
			// so the caller gets a non-null array.
			BaseAudit.handleDatabaseReadException(returnRows, e);
		}
		finally
		{
			ProcessAuditStorage.releaseConnection(conn);
		}

		if (returnRows.isEmpty())
		{
			// no records found
			return(null);
		}
		else
		{
			IData[] returnData = new IData[returnRows.size()];
			returnRows.toArray(returnData);
			return(returnData);
		}
	}
}
