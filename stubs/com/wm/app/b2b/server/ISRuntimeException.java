// Stand-in for Integration Server (the host program, which cannot be had here), written from this package's calls.
package com.wm.app.b2b.server;

public class ISRuntimeException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public ISRuntimeException(String message)
	{
		super(message);
	}

	public ISRuntimeException(Throwable cause)
	{
		super(cause);
	}
}
