/*
 * Base for audit records that each supply a cache key and insert themselves through a given JDBC
 * connection; FailedProcessAuditCache stores them under getKey() and later replays
 * writeToDatabase, so instances must stay serializable.
 */
package com.wm.app.prt.storage.cache;

import com.wm.app.b2b.server.AuditLogManager;
import com.wm.data.IData;
import com.wm.data.IDataFactory;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

//--------------------------------------------------------------------------------

abstract public class BaseAudit implements Serializable
{
	private static final long serialVersionUID = -3871630738473332013L;

	/**
	 * Set when the object is built, so a record replayed later keeps its original time and server
	 * id.
	 */
	private Date auditTimestamp = new Date();
	private String serverId = AuditLogManager.getAuditServerId();
	
	public Date getAuditTimestamp()
	{
		return(auditTimestamp);
	}
	
	public String getServerId()
	{
		return(serverId);
	}
	
	abstract public String getKey();
	abstract public void writeToDatabase(Connection conn) throws SQLException;
	
	//--------------------------------------------------------------------------------
	
	protected static void handleDatabaseReadException(List returnRows, Exception exc)
	{
		// Appends a one-entry record keyed "Exception", so readers return the error after any rows
		// already read.
		IData excData = IDataFactory.create(
													new Object[][] {
														{"Exception",   exc.getLocalizedMessage()}});	
		returnRows.add(excData);
	}
}
