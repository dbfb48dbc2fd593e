/*
 * Records an action taken on a process instance or step, with the acting user, as a serializable
 * audit row for PRA_PROCESS_ACTION, and reads those rows back for one instance. writeToDatabase
 * binds the fields, the inherited audit time and server id, and the current time as insert time
 * into one insert on the caller's connection without committing. readFromDatabase opens its own
 * connection and returns records in audit-time order, each showing the action code next to its
 * name from INST_ACTION. It returns null when neither rows nor an error were found.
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
 * This object keeps track of audit information about the step, instance actions
 * taken in the process runtime.
 */
public class ProcessActionAudit extends BaseAudit
{
	private static final long serialVersionUID = -1996973045517204927L;

	private final String instanceId;
	private final Integer instanceIter;
	private final String stepId;
	private final Integer stepIter;
	private final Integer action;
	private final String userName;

	public static final String TABLE_NAME = "PRA_Process_Action";
	
	private static final String PROCESS_ACTION_INS =
		"insert into PRA_PROCESS_ACTION (" +
			  "AUDITTIMESTAMP," +
			  "INSERTTIMESTAMP," +
			  "SERVERID," +
			  "INSTANCEID," +
			  "INSTANCEITERATION," +
			  "STEPID," +
			  "STEPITERATION," +
			  "ACTION," +
			  "USERNAME) " +
		"values (?,?,?,?,?,?,?,?,?)";

	/**
	 * Column order must match the positional getters 1 to 7 in readFromDatabase.
	 */
	private static final String PROCESS_ACTION_SEL = 
		"select " + 
			  "AUDITTIMESTAMP," +
			  "INSERTTIMESTAMP," +
			  "SERVERID," +
			  "STEPID," +
			  "STEPITERATION," +
			  "ACTION," +
			  "USERNAME " +
			"from PRA_PROCESS_ACTION" + 
			" where INSTANCEID = ? and " +
					"INSTANCEITERATION = ? order by AUDITTIMESTAMP ASC";

	
	public ProcessActionAudit(String instanceId, Integer instanceIter, 
								String stepId, Integer stepIter,
								Integer action, String userName)
	{
		this.instanceId = instanceId;
		this.instanceIter = instanceIter;
		this.stepId = stepId;
		this.stepIter = stepIter;
		this.action = action;
		this.userName = userName;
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
	
	public Integer getAction()
	{
		return action;
	}
	
	public String getUserName()
	{
		return userName;
	}
	
	@Override
	public String getKey() 
	{
		// Built like the error key but with the action code before the time. For example, action 4
		// at 1000 ms on instance "p1" iteration 1, step "s2" iteration 3 gives "p1.1.s2.3.4.1000",
		// and a null step or iteration appears as "null".
		return(instanceId + '.' + 
				instanceIter + '.' + 
				stepId + '.' +
				stepIter + '.' +
				action + '.' + 
				getAuditTimestamp().getTime());
	}

	@Override
	public void writeToDatabase(Connection conn) throws SQLException 
	{
		PreparedStatement stmt =
			ProcessAuditStorage.getStatement(conn, PROCESS_ACTION_INS, 
					"PROCESS_ACTION_INS");

		stmt.setTimestamp(1, new Timestamp(getAuditTimestamp().getTime()), AuditUtil.getGMTCalendar());
		stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()), AuditUtil.getGMTCalendar());
		stmt.setString(3, getServerId());
		stmt.setString(4, instanceId);
		stmt.setInt(5, instanceIter);
		
		// Step id and iteration are set to NULL independently. An instance-level action can have
		// neither, and a step action can have an id without an iteration.
		if (stepId != null)
		{
			stmt.setString(6, stepId);
		}
		else
		{
			stmt.setNull(6, Types.NVARCHAR);
		}
		
		if (stepIter != null)
		{
			stmt.setInt(7, stepIter);
		}
		else
		{
			stmt.setNull(7, Types.SMALLINT);
		}
		
		stmt.setInt(8, action);
		stmt.setString(9, userName);
		stmt.executeUpdate();
	}

	//--------------------------------------------------------------------------------
	
	/**
	 * Retrieves process actions for a specific process instance from the database.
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
	 * 				action
	 * 				userName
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
			stmt = ProcessAuditStorage.getStatement(conn, PROCESS_ACTION_SEL, "PROCESS_ACTION_SEL");
		
			stmt.setString(1, instanceId);
			stmt.setInt(2, instanceIter);
			set = stmt.executeQuery();
	
			String actionStr;
			
			while (set.next())
			{
				Timestamp auditTimestamp = set.getTimestamp(1);
				Timestamp insertTimestamp = set.getTimestamp(2);
				String serverId = set.getString(3);
				
				String stepId = set.getString(4);
				// getInt gives 0 for a NULL column, so an action with no step iteration is
				// reported as 0, not null.
				Integer stepIter = set.getInt(5);
				
				int action = set.getInt(6);
				String userName = set.getString(7);
				// Shows code and name together; for example, 4 gives "4 (FAIL)", and a code
				// outside the table, such as 13, gives "13 (null)".
				actionStr = action + " (" + instanceAction(action) + ")";
				
				IData rowData = IDataFactory.create(
														new Object[][] {
															{"stepId",			stepId},
															{"stepIteration", 	stepIter},
															{"action",			actionStr},
															{"userName", 		userName},
															{"auditTimestamp",	auditTimestamp.toString()},
															{"insertTimestamp",	insertTimestamp.toString()},
															{"serverId",		serverId}});	
				returnRows.add(rowData);
			} 
		}
		catch (SQLException e)
		{
			// Rows read before the failure are kept, and the exception record follows them.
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
	
	//--------------------------------------------------------------------------------
	
	public static final String[] INST_ACTION = new String[] 
                                                 {
														"START",
														"SUSPEND",
														"RESUME",
														"CANCEL",
														"FAIL",
														"RESTART",
														"QUIET",
														"DONE",
														"CHANGE_VERSION",
														"RESTART_PARENT",
														"SUSPENDALL",
														"RESUMEALL",
														"RESTART_STEP"
													};
	
	/**
	 * Maps an action code to its name by position in INST_ACTION, so 0 is START and 12 is
	 * RESTART_STEP. Negative codes, and codes of 13 and up, return null. The array order is the
	 * code mapping, so reordering it changes every stored action's name.
	 */
	public static String instanceAction (int act) 
	{
		if (act < 0 || act >= INST_ACTION.length)
		{
			return null;
		}
		
		return INST_ACTION[act];
	}
}
