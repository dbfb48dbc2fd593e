// Stand-in for Integration Server (the host program, which cannot be had here), written from this package's calls.
package com.wm.app.b2b.server;

import java.net.InetAddress;
import java.net.UnknownHostException;

public final class AuditLogManager
{
	private AuditLogManager()
	{
	}

	/** The id of this server that every audit row carries: this machine's host name. */
	public static String getAuditServerId()
	{
		try
		{
			return InetAddress.getLocalHost().getHostName();
		}
		catch (UnknownHostException e)
		{
			return "localhost";
		}
	}
}
