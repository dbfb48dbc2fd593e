package com.wm.app.prt.log;

import com.wm.app.prt.resources.logging.JL;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logs the Process Engine's messages about the execution of process steps.
 */
public final class MessageLogger
{
	private static final Logger logger = Logger.getLogger("com.wm.app.prt.log");

	private MessageLogger()
	{
		// nothing to do
	}

	public static void exceptionExecutionStep(String pid, String stepId, Integer stepIter, int id, Exception exc, Object[] args)
	{
		logger.log(Level.SEVERE, "Process " + pid + " step " + stepId + ":" + stepIter + ": " + JL.format(id, args), exc);
	}
}
