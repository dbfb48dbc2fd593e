package com.wm.app.prt.storage.cache;

import com.wm.app.prt.log.MessageLogger;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.util.coder.IDataBinCoder;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.LinkedList;
import java.util.List;

/**
 * This class represents a ProcessStep Audit transaction.
 */
public class ProcessStepAudit extends BaseAudit {

    private static final long serialVersionUID = -5344351646055612424L;

	// Instance data
	private final String instanceId;
	private final Integer instanceIter;
	private final String stepId;
	private final Integer stepIter;
	private final Integer status;
	private final Integer system;
	private final String subprocessKey;
	/**
	 * Not serialized directly. writeObject encodes it into pipelineBytes and readObject decodes it
	 * back, so both fields must stay in step.
	 */
	private transient IData pipeline;
	private byte[] pipelineBytes = null;
	
	// Table name
	public static final String TABLE_NAME = "PRA_Process_Step";
    
    // SQL Statement for inserting into table.
    private static final String PROCESS_STEP_INS = 
            "insert into PRA_PROCESS_STEP (AUDITTIMESTAMP,INSERTTIMESTAMP,SERVERID,INSTANCEID,INSTANCEITERATION,STEPID,STEPITERATION,STATUS,SYSTEM,SUBPROCESSKEY,PIPELINE,PIPELINEFLAG) values (?,?,?,?,?,?,?,?,?,?,?,?)";

	// SQL Statement for selecting all audit entries for the specified instance
    private static final String PROCESS_STEP_SEL = 
    		"select AUDITTIMESTAMP,INSERTTIMESTAMP,SERVERID,STEPID,STEPITERATION,USERNAME,ROLENAME,STATUS,SYSTEM,PIPELINEFLAG,PIPELINE,SUBPROCESSKEY from PRA_PROCESS_STEP where INSTANCEID = ? and INSTANCEITERATION = ? order by AUDITTIMESTAMP ASC";
    

	/**
	 * Create a ProcessStepAudit.
	 * 
	 * @param instanceId
	 *            The instance id
	 * @param instanceIter
	 *            The instance iteration
	 * @param stepId
	 *            The step id
	 * @param stepIter
	 *            The step iteration
	 * @param status
	 * 			  The status
	 * @param system
	 *            Indicator whether this is a system generated audit or not.
	 * @param subprocessKey
	 * 			  The subprocess key.
	 * @param pipeline
	 * 			  The pipeline
	 */
	public ProcessStepAudit(String instanceId, Integer instanceIter, String stepId, 
            Integer stepIter, Integer status, Integer system, String subprocessKey, IData pipeline) {

		super();

		// Set instance data.
		this.instanceId = instanceId;
		this.instanceIter = instanceIter;
		this.stepId = stepId;
		this.stepIter = stepIter;
		this.status = status;
		this.system = system;
		this.subprocessKey = subprocessKey;
		this.pipeline = pipeline;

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

    public Integer getStatus() {
        return status;
    }

 	public Integer getSystem() {
        return system;
    }

 	public String getSubprocessKey() {
        return subprocessKey;
    }

    public IData getPipeline() {
        return pipeline;
    }

    @Override
    public String getKey(){
    	// The fields are joined with dots and end with the audit time in milliseconds. For
    	// instanceId "P1", iterations 1 and 0, step "S2", status 3 and time 5000 ms the key is
    	// "P1.1.S2.0.3.5000". Null Integers appear as "null".
    	return instanceId + "." + instanceIter + "." + stepId + "." + stepIter +
    		   "." + status + "." + getAuditTimestamp().getTime();
    }

    // Serialization

    private void writeObject(ObjectOutputStream stream) throws IOException {
    	
    	// Encoding runs at serialization time so the bytes match the current pipeline. If it
    	// fails, pipelineBytes keeps its earlier value (null if never encoded) and the rest of the
    	// object is still written.
    	if (pipeline != null) {
    		
			try {
				// Convert the pipeline into a byte array for writing
				IDataBinCoder coder = new IDataBinCoder();
				pipelineBytes = coder.encodeToBytes(pipeline);
			} catch (IOException e) {
				String pid = instanceId + ':' + instanceIter;
				// Exception has occurred.  Log error and write the audit without its pipeline.
				MessageLogger.exceptionExecutionStep(pid, stepId, stepIter, 24, e,
						new Object[] {pid, stepId});
			}    				
    	}
    	
    	// Write remaining instance variables
    	stream.defaultWriteObject();
    }

    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {

    	// Read in remaining instance variables
    	stream.defaultReadObject();

    	// defaultReadObject must run first because it restores pipelineBytes. A decode failure
    	// leaves pipeline null and still completes deserialization.
    	if (pipelineBytes != null) {
    		
			try {
				// Create the pipeline from the byte array
				IDataBinCoder coder = new IDataBinCoder();
				pipeline = coder.decodeFromBytes(pipelineBytes);
			} catch (IOException e) {
				String pid = instanceId + ':' + instanceIter;
				// Exception has occurred.  Log error and return.
				MessageLogger.exceptionExecutionStep(pid, stepId, stepIter, 24, e,
						new Object[] {pid, stepId });
				return;
			}    				
    	}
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
        PreparedStatement statement = ProcessAuditStorage.getStatement(conn, PROCESS_STEP_INS, "PROCESS_STEP_INS");

    	// Set the audit fields
    	statement.setTimestamp(1, new Timestamp(this.getAuditTimestamp().getTime()), AuditUtil.getGMTCalendar());
        // Column 2 is the time of this write, unlike column 1 which is the time the audit was
        // created. Both are set with the GMT calendar.
        statement.setTimestamp(2, new Timestamp(System.currentTimeMillis()), AuditUtil.getGMTCalendar());
		statement.setString(3, getServerId());
		// Fill in the inserts
		statement.setString(4, instanceId);
		// setInt unboxes, so instanceIter, stepIter, status and system must be non-null or a
		// NullPointerException is thrown before the insert.
		statement.setInt(5, instanceIter);
		statement.setString(6, stepId);
		statement.setInt(7, stepIter);
		statement.setInt(8, status);
		statement.setInt(9, system);
	    statement.setString(10, subprocessKey);
		
		// If a pipeline exists, indicate that a pipeline is present and write it into 
		// the database
		byte[] bytes = null;
		// PIPELINEFLAG is 1 only when encoding produced bytes. With no pipeline or a failed encode
		// it stays 0 and PIPELINE is set to SQL NULL.
		int pipelineFlag = 0;
		
		if (pipeline != null) {

			try {
				IDataBinCoder coder = new IDataBinCoder();
				// Encoded again here rather than reusing pipelineBytes, which is only filled
				// during serialization.
				bytes = coder.encodeToBytes(pipeline);
				// Flag the pipeline as present only if encoding produced data.
				if (bytes != null) {
					pipelineFlag = 1;
				}
			} catch (IOException e) {
				// Exception has occurred.  Log error and write the audit without its pipeline.
				String pid = instanceId + ':' + instanceIter;
				MessageLogger.exceptionExecutionStep(pid, stepId, stepIter, 24, e,
						new Object[] {pid, stepId });
			}    				
		}
		
		// Write the pipeline and audit info to the database
		statement.setBytes(11, bytes);
		statement.setInt(12, pipelineFlag);
		
		// Write to the database using the active connection and prepared statement
		statement.executeUpdate();		
	}
	
	/**
	 * This static method reads all the ProcessStepAudit database records for the 
	 * specified process instance.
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
			statement = ProcessAuditStorage.getStatement(conn, PROCESS_STEP_SEL, "PROCESS_STEP_SEL");
			// Set the instance id and iteration
			statement.setString(1, instanceId);
			statement.setInt(2, instanceIter);
			
			// Read from the database
			result = statement.executeQuery();
			
			while (result.next()) {
				// Column indexes follow the select list of PROCESS_STEP_SEL, not the insert order.
				// Rows arrive oldest audit first.
				Timestamp auditTimestamp = result.getTimestamp(1);
				Timestamp insertTimestamp = result.getTimestamp(2);
				String serverId = result.getString(3);
				String stepId = result.getString(4);
				// getInt returns 0 for a SQL NULL.
				int stepIter = result.getInt(5);
				String userName = result.getString(6);
				String roleName = result.getString(7);
				int status = result.getInt(8);
				int system = result.getInt(9);
				int pipelineFlag = result.getInt(10);
				byte[] pipeline = result.getBytes(11);
				String subprocessKey = result.getString(12);
				// For status 3 this gives "3 (" plus the text from AuditStatus.codeToString and a
				// closing parenthesis.
				String statusStr = status + " (" + AuditStatus.codeToString(status) + ")";

				Object pipelineData = null;
				
				if (pipeline != null) {
					// There is a pipeline available.  Decode it into IData 
					try {
						IDataBinCoder coder = new IDataBinCoder();
						pipelineData = coder.decodeFromBytes(pipeline);
					} catch (IOException e) {
						// The "pipeline" entry is therefore an IData, this message String, or null
						// when the column is NULL.
						pipelineData = "Error decoding pipeline";
					}
				}
				
				IData rowData = IDataFactory.create(new Object[][] {
						{"stepId", stepId},
						{"stepIteration", stepIter},
						{"status", statusStr},
						{"system", system},
						{"userName", userName},
						{"roleName", roleName},
						{"pipelineFlag", pipelineFlag},
						{"pipeline", pipelineData},
						{"subprocessKey", subprocessKey},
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
			// Callers get null rather than an empty array when no rows were collected.
			return null;
		} else {
			IData[] returnData = new IData[returnRows.size()];
			returnRows.toArray(returnData);
			return returnData;
		}
	}
	
}
