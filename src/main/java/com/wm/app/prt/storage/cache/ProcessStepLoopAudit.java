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
 * This class represents a ProcessStepLoop Audit transaction.
 */
public class ProcessStepLoopAudit extends BaseAudit  {

	private static final long serialVersionUID = -2938441927762346558L;
	
	// Instance data
	private final String instanceId;
	private final Integer instanceIter;
	private final String stepId;
	private final Integer stepIter;
	private final Integer loopIter;
	private final Integer status;
	
	// Table name
    public static final String TABLE_NAME = "PRA_Process_Step_Loop";
	
	// SQL Statement for inserting into table.
    private static final String PROCESS_STEP_LOOP_INS = 
            "insert into PRA_PROCESS_STEP_LOOP (AUDITTIMESTAMP,INSERTTIMESTAMP,SERVERID,INSTANCEID,INSTANCEITERATION,STEPID,STEPITERATION,LOOPITERATION,STATUS,SYSTEM) values (?,?,?,?,?,?,?,?,?,?)";

	// SQL Statement for selecting all audit entries for the specified instance
    private static final String PROCESS_STEP_LOOP_SEL = 
    		"select AUDITTIMESTAMP,INSERTTIMESTAMP,SERVERID,STEPID,STEPITERATION,LOOPITERATION,STATUS,SYSTEM from PRA_PROCESS_STEP_LOOP where INSTANCEID = ? and INSTANCEITERATION = ? order by AUDITTIMESTAMP ASC";

	/**
	 * Create a ProcessStepLoopAudit.
	 * 
	 * @param instanceId
	 *            The instance id
	 * @param instanceIter
	 *            The instance iteration
	 * @param stepId
	 *            The LOOP step id
	 * @param stepIter
	 *            The LOOP step iteration
	 * @param loopIter
	 *            The LOOP iteration
	 * @param status
	 * 			  The status
	 */
	public ProcessStepLoopAudit(String instanceId, Integer instanceIter, String stepId, 
            Integer stepIter, Integer loopIter, Integer status) {

		super();

		// Set instance data.
		this.instanceId = instanceId;
		this.instanceIter = instanceIter;
		this.stepId = stepId;
		this.stepIter = stepIter;
		this.loopIter = loopIter;
		this.status = status;

	}

	public String getInstanceId() {
		return instanceId;
	}

	public Integer getInstanceIter()
	{
		return instanceIter;
	}

	public String getStepId() {
		return stepId;
	}

    public Integer getStepIter() {
        return stepIter;
    }

	public Integer getLoopIter() {
		return loopIter;
	}

	public Integer getStatus() {
        return status;
    }
	
    @Override
    public String getKey(){
    	// Same form as the step audit key, with loopIter inserted before status. Loop iteration 4
    	// gives "P1.1.S2.0.4.3.5000".
    	return instanceId + "." + instanceIter + "." + stepId + "." + stepIter +
    		   "." + loopIter + "." + status + "." + getAuditTimestamp().getTime();
    }

	/**
	 * This method writes this object to the database.
	 * 
	 * @param conn
	 *            The database connection
	 * @throws SQLException
	 *             Thrown if there is error writing to the database.
	 */
	@Override
	public void writeToDatabase(Connection conn) throws SQLException {

        // Get the prepared statement
        PreparedStatement statement = ProcessAuditStorage.getStatement(conn, PROCESS_STEP_LOOP_INS, "PROCESS_STEP_LOOP_INS");

    	// Set the audit fields
    	statement.setTimestamp(1, new Timestamp(this.getAuditTimestamp().getTime()), AuditUtil.getGMTCalendar());
        // Insert time of this write, separate from the audit time in column 1. Both use the GMT
        // calendar.
        statement.setTimestamp(2, new Timestamp(System.currentTimeMillis()), AuditUtil.getGMTCalendar());
		statement.setString(3, getServerId());	
		// Fill in the inserts
		statement.setString(4, instanceId);
		// setInt unboxes, so instanceIter, stepIter, loopIter and status must be non-null or a
		// NullPointerException is thrown before the insert.
		statement.setInt(5, instanceIter);
		statement.setString(6, stepId);
		statement.setInt(7, stepIter);
		statement.setInt(8, loopIter);
		statement.setInt(9, status);
	    // SYSTEM is always written as 1 because this audit has no system field of its own.
	    statement.setInt(10, 1);
		
		// Write to the database using the active connection and prepared statement
		statement.executeUpdate();		
	}

	/**
	 * This static method reads all the ProcessStepLoopAudit database records for 
	 * the specified process instance.
	 * @param instanceId
	 * 			The instance id
	 * @param instanceIter
	 * 			The instance iteration
	 * @return
	 * 			An IData array containing all the audit data or null if no data
	 * 			is available.
	 */
	public static IData[] readFromDatabase(String instanceId, Integer instanceIter) {
		
		Connection conn = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		List returnRows = new LinkedList();
		
		try {
			// Get a connection and prepared statement
			conn = ProcessAuditStorage.getConnection();
			statement = ProcessAuditStorage.getStatement(conn, PROCESS_STEP_LOOP_SEL, "PROCESS_STEP_LOOP_SEL");
			// Set the instance id and iteration
			statement.setString(1, instanceId);
			statement.setInt(2, instanceIter);
			
			// Read from the database
			result = statement.executeQuery();
			
			while (result.next()) {
				// Column indexes follow PROCESS_STEP_LOOP_SEL. Unlike the step table there are no
				// user, role or pipeline columns. Rows come oldest audit first.
				Timestamp auditTimestamp = result.getTimestamp(1);
				Timestamp insertTimestamp = result.getTimestamp(2);
				String serverId = result.getString(3);
				String stepId = result.getString(4);
				int stepIter = result.getInt(5);
				// A NULL loop iteration reads as 0.
				int loopIter = result.getInt(6);
				int status = result.getInt(7);
				int system = result.getInt(8);
				String statusStr = status + " (" + AuditStatus.codeToString(status) + ")";

				// SYSTEM is returned as read, so rows written by writeToDatabase show 1.
				IData rowData = IDataFactory.create(new Object[][] {
						{"stepId", stepId},
						{"stepIteration", stepIter},
						{"loopIteration", loopIter},
						{"status", statusStr},
						{"system", system},
						{"auditTimestamp", auditTimestamp.toString()},
						{"insertTimestamp", insertTimestamp.toString()},
						{"serverId", serverId}});
				returnRows.add(rowData);
			}
			
		} catch (SQLException e) {
	        // exception retrieving data from the database.
	       handleDatabaseReadException(returnRows, e);
		} finally {
			// Return the connection to the pool.
			ProcessAuditStorage.releaseConnection(conn);
		}
		
		// Return the IData array
		if (returnRows.isEmpty()) {
			// Returns null, not an empty array, when no rows were collected, so callers must check
			// for it.
			return null;
		} else {
			IData[] returnData = new IData[returnRows.size()];
			returnRows.toArray(returnData);
			return returnData;
		}
	}
	
    
}
