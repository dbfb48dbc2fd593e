package com.wm.app.prt.storage.cache;

import com.wm.data.IData;
import com.wm.data.IDataFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * An object containing the contents of a logged field in a step's input or output within a loop iteration.
 */
public class StepLoopLoggedFieldAudit extends BaseAudit
{
	private static final long serialVersionUID = 1865060180928165235L;
	/**
	 * Only one of stringValue, numberValue and dateValue is set by the typed constructors; the
	 * general constructor accepts any mix. The read path relies on at most one being non-null.
	 */
	private final String instanceId, stepId, documentName, fieldName, fieldAlias, stringValue;
	private final Integer instanceIter, stepIter, loopIter;
	private final Double numberValue;
	private final Date dateValue;
	private final Boolean inputField;
	
	public static final String TABLE_NAME = "PRA_Step_Loop_Logged_Field";
	
	private static final String STEP_LOOP_LOGGED_FIELD_INS = "insert into PRA_STEP_LOOP_LOGGED_FIELD (AUDITTIMESTAMP,INSERTTIMESTAMP,SERVERID,INSTANCEID,INSTANCEITERATION,STEPID,STEPITERATION,LOOPITERATION,DOCUMENTNAME,FIELDNAME,FIELDALIAS,STRINGVALUE,NUMBERVALUE,DATEVALUE,INPUTFIELD) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	/**
	 * INSTANCEID and INSTANCEITERATION are not selected because they are the filter. The column
	 * order here, with LOOPITERATION sixth, fixes the getXxx indexes used in readFromDatabase.
	 */
	private static final String STEP_LOOP_LOGGED_FIELD_SEL = "select AUDITTIMESTAMP,INSERTTIMESTAMP,SERVERID,STEPID,STEPITERATION,LOOPITERATION,DOCUMENTNAME,FIELDNAME,FIELDALIAS,STRINGVALUE,NUMBERVALUE,DATEVALUE,INPUTFIELD from PRA_STEP_LOOP_LOGGED_FIELD where INSTANCEID = ? and INSTANCEITERATION = ? order by AUDITTIMESTAMP ASC";
	
	/**
	 * Creates a new logged field audit object.
	 * @param instanceId The ID of the process instance in which the logged field is found.
	 * @param instanceIter The iteration of the process instance in which the logged field is found.
	 * @param stepId The ID of the step whose input or ouput contains the logged field.
	 * @param stepIter The iteration of the step whose input or output contains the logged field.
	 * @param loopIter The loop iteration whose input or output contains the logged field.
	 * @param documentName The full name of the document in which the logged field is found.
	 * @param fieldName The name of the field in the document that was logged.
	 * @param fieldAlias The alias of the field (if any).
	 * @param stringValue The string value of the logged field (null if no value or not a string).
	 * @param numberValue The number value of the logged field (null if no value or not a number).
	 * @param dateValue The date value of the logged field (null if no value or not a date).
	 * @param inputField Whether or not the logged field is in the step's input.
	 */
	public StepLoopLoggedFieldAudit(String instanceId, Integer instanceIter, String stepId, Integer stepIter, Integer loopIter, String documentName, String fieldName, String fieldAlias, String stringValue, Double numberValue, Date dateValue, Boolean inputField)
	{
		this.instanceId = instanceId;
		this.instanceIter = instanceIter;
		this.stepId = stepId;
		this.stepIter = stepIter;
		this.loopIter = loopIter;
		this.documentName = documentName;
		this.fieldName = fieldName;
		this.fieldAlias = fieldAlias;
		this.stringValue = stringValue;
		this.numberValue = numberValue;
		this.dateValue = dateValue;
		this.inputField = inputField;
	}
	
	/**
	 * Creates a new logged field audit object for a field with a string value.
	 * @param instanceId The ID of the process instance in which the logged field is found.
	 * @param instanceIter The iteration of the process instance in which the logged field is found.
	 * @param stepId The ID of the step whose input or ouput contains the logged field.
	 * @param stepIter The iteration of the step whose input or output contains the logged field.
	 * @param loopIter The loop iteration whose input or output contains the logged field.
	 * @param documentName The full name of the document in which the logged field is found.
	 * @param fieldName The name of the field in the document that was logged.
	 * @param fieldAlias The alias of the field (if any).
	 * @param stringValue The string value of the field.
	 * @param inputField Whether or not the logged field is in the step's input.
	 */
	public StepLoopLoggedFieldAudit(String instanceId, Integer instanceIter, String stepId, Integer stepIter, Integer loopIter, String documentName, String fieldName, String fieldAlias, String stringValue, Boolean inputField)
	{
		this(instanceId, instanceIter, stepId, stepIter, loopIter, documentName, fieldName, fieldAlias, stringValue, null, null, inputField);
	}
	
	/**
	 * Creates a new logged field audit object for a field with a number value.
	 * @param instanceId The ID of the process instance in which the logged field is found.
	 * @param instanceIter The iteration of the process instance in which the logged field is found.
	 * @param stepId The ID of the step whose input or ouput contains the logged field.
	 * @param stepIter The iteration of the step whose input or output contains the logged field.
	 * @param loopIter The loop iteration whose input or output contains the logged field.
	 * @param documentName The full name of the document in which the logged field is found.
	 * @param fieldName The name of the field in the document that was logged.
	 * @param fieldAlias The alias of the field (if any).
	 * @param numberValue The number value of the field.
	 * @param inputField Whether or not the logged field is in the step's input.
	 */
	public StepLoopLoggedFieldAudit(String instanceId, Integer instanceIter, String stepId, Integer stepIter, Integer loopIter, String documentName, String fieldName, String fieldAlias, Double numberValue, Boolean inputField)
	{
		this(instanceId, instanceIter, stepId, stepIter, loopIter, documentName, fieldName, fieldAlias, null, numberValue, null, inputField);
	}
	
	/**
	 * Creates a new logged field audit object for a field with a date value.
	 * @param instanceId The ID of the process instance in which the logged field is found.
	 * @param instanceIter The iteration of the process instance in which the logged field is found.
	 * @param stepId The ID of the step whose input or ouput contains the logged field.
	 * @param stepIter The iteration of the step whose input or output contains the logged field.
	 * @param loopIter The loop iteration whose input or output contains the logged field.
	 * @param documentName The full name of the document in which the logged field is found.
	 * @param fieldName The name of the field in the document that was logged.
	 * @param fieldAlias The alias of the field (if any).
	 * @param dateValue The date value of the field.
	 * @param inputField Whether or not the logged field is in the step's input.
	 */
	public StepLoopLoggedFieldAudit(String instanceId, Integer instanceIter, String stepId, Integer stepIter, Integer loopIter, String documentName, String fieldName, String fieldAlias, Date dateValue, Boolean inputField)
	{
		this(instanceId, instanceIter, stepId, stepIter, loopIter, documentName, fieldName, fieldAlias, null, null, dateValue, inputField);
	}
	
	/**
	 * Gets the ID of the process instance in which the logged field is found.
	 * @return The process instance ID.
	 */
	public String getInstanceId()
	{
		return instanceId;
	}
	
	/**
	 * Gets the iteration of the process instance in which the logged field is found.
	 * @return The process instance iteration.
	 */
	public Integer getInstanceIter()
	{
		return instanceIter;
	}
	
	/**
	 * Gets the ID of the step whose input or ouput contains the logged field.
	 * @return The step ID.
	 */
	public String getStepId()
	{
		return stepId;
	}
	
	/**
	 * Gets the iteration of the step whose input or output contains the logged field.
	 * @return The step iteration.
	 */
	public Integer getStepIter()
	{
		return stepIter;
	}
	
	/**
	 * Gets the loop iteration whose input or output contains the logged field.
	 * @return The loop iteration.
	 */
	public Integer getLoopIter()
	{
		return loopIter;
	}
	
	/**
	 * Gets the full name of the document in which the logged field is found.
	 * @return The full name of the document.
	 */
	public String getDocumentName()
	{
		return documentName;
	}
	
	/**
	 * Gets the name of the field in the document that was logged.
	 * @return The name of the field.
	 */
	public String getFieldName()
	{
		return fieldName;
	}
	
	/**
	 * Gets the alias of the field (if any).
	 * @return The alias of the field.
	 */
	public String getFieldAlias()
	{
		return fieldAlias;
	}
	
	/**
	 * Gets the string value of the logged field.
	 * @return The string value of the field, or null if the field has no string value.
	 */
	public String getStringValue()
	{
		return stringValue;
	}
	
	/**
	 * Gets the number value of the logged field.
	 * @return The number value of the field, or null if the field has no number value.
	 */
	public Double getNumberValue()
	{
		return numberValue;
	}
	
	/**
	 * Gets the date value of the logged field.
	 * @return The date value of the field, or null if the field has no date value.
	 */
	public Date getDateValue()
	{
		return dateValue;
	}
	
	/**
	 * Gets whether or not the logged field is in the step's input.
	 * @return Whether or not the field is in the step's input.
	 */
	public Boolean isInputField()
	{
		return inputField;
	}
	
	/**
	 * Gets the key that identifies this item uniquely.
	 * @return The key that identifies this item uniquely.
	 */
	public String getKey()
	{
		// The key adds loopIter after stepIter, so the same field in different loop iterations
		// gets distinct keys. Null parts appear as the text "null", and getAuditTimestamp() must
		// be non-null.
		return instanceId + "." + instanceIter + "." + stepId + "." + stepIter + "." + loopIter + "." + documentName + "." + fieldName + "." + fieldAlias + "." + inputField + "." + getAuditTimestamp().getTime();
	}
	
	/**
	 * Writes the data objects as rows in the database.
	 * @param conn The database connection.
	 */
	public void writeToDatabase(Connection conn) throws SQLException
	{
		PreparedStatement stmt = ProcessAuditStorage.getStatement(conn, STEP_LOOP_LOGGED_FIELD_INS, "STEP_LOOP_LOGGED_FIELD_INS");
		// The audit time and the insert time are both bound through the GMT calendar, so the
		// stored values do not depend on the server's time zone.
		stmt.setTimestamp(1, new Timestamp(getAuditTimestamp().getTime()), AuditUtil.getGMTCalendar());
		// The insert time is taken when the row is written, so it can be later than
		// AUDITTIMESTAMP.
		stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()), AuditUtil.getGMTCalendar());
		stmt.setString(3, getServerId());
		stmt.setString(4, instanceId);
		// setInt unboxes the Integer, so instanceIter, stepIter and loopIter must be non-null or a
		// NullPointerException is thrown.
		stmt.setInt(5, instanceIter);
		stmt.setString(6, stepId);
		stmt.setInt(7, stepIter);
		// LOOPITERATION shifts every later parameter index by one compared with the step-level
		// logged field insert.
		stmt.setInt(8, loopIter);
		stmt.setString(9, documentName);
		stmt.setString(10, fieldName);
		stmt.setString(11, fieldAlias);
		// Nulls are bound with an explicit SQL type so the driver can type the parameter.
		if (stringValue != null) stmt.setString(12, stringValue);
		else stmt.setNull(12, java.sql.Types.NVARCHAR);
		if (numberValue != null) stmt.setDouble(13, numberValue);
		else stmt.setNull(13, java.sql.Types.DOUBLE);
		// Unlike parameters 1 and 2, the date value is bound without the GMT calendar, so it is
		// stored in the JVM's default time zone.
		if (dateValue != null) stmt.setTimestamp(14, new Timestamp(dateValue.getTime()));
		else stmt.setNull(14, java.sql.Types.TIMESTAMP);
		// Unboxing inputField throws a NullPointerException if it is null. Input is stored as 1
		// and output as 0, which inputFieldToString reverses.
		if (inputField) stmt.setInt(15, 1);
		else stmt.setInt(15, 0);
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
			stmt = ProcessAuditStorage.getStatement(conn, STEP_LOOP_LOGGED_FIELD_SEL, "STEP_LOOP_LOGGED_FIELD_SEL");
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
				int loopIter = set.getInt(6);
				String documentName = set.getString(7);
				String fieldName = set.getString(8);
				String fieldAlias = set.getString(9);
				String stringValue = set.getString(10);
				// getDouble returns 0 for SQL NULL, so this alone cannot tell "no number" from
				// zero.
				double numberValue = set.getDouble(11);
				Timestamp dateValue = set.getTimestamp(12);
				int inputField = set.getInt(13);
				// For example, 1 gives "1 (Input)" and 0 gives "0 (Output)".
				String inputFieldStr = inputField + " (" + inputFieldToString(inputField) + ")";
				// numberValue is reported as null when a string or date value is present. If all
				// three value columns are NULL, it is reported as 0.0.
				IData rowData = IDataFactory.create(new Object[][] {
					{ "stepId", stepId },
					{ "stepIteration", stepIter },
					{ "loopIteration", loopIter },
					{ "documentName", documentName },
					{ "fieldName", fieldName },
					{ "fieldAlias", fieldAlias },
					{ "stringValue", stringValue },
					{ "numberValue", (stringValue != null || dateValue != null) ? null : Double.valueOf(numberValue) },
					{ "dateValue", (dateValue != null) ? dateValue.toString() : null },
					{ "inputField", inputFieldStr },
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
	 * Reverses the 1/0 encoding used in writeToDatabase. Any other stored value is shown as
	 * "Unknown".
	 */
	private static String inputFieldToString(int inputField)
	{
		switch (inputField)
		{
			case 0: return "Output";
			case 1: return "Input";
			default: return "Unknown";
		}
	}
}
