package com.wm.app.prt.resources.logging;

import com.wm.app.prt.resources.MessageUtil;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logs the Process Engine's general messages. Level 1 is the most severe; larger levels are less so.
 */
public final class JL
{
	private static final Logger logger = Logger.getLogger("com.wm.app.prt");

	private static final Level[] LEVELS = {Level.SEVERE, Level.WARNING, Level.INFO, Level.CONFIG, Level.FINE, Level.FINER, Level.FINEST};

	private JL()
	{
		// nothing to do
	}

	public static void logGeneral(int level, int id)
	{
		logGeneral(level, id, new Object[0]);
	}

	public static void logGeneral(int level, int id, Object[] args)
	{
		logger.log(LEVELS[Math.min(Math.max(level, 1), LEVELS.length) - 1], format(id, args));
	}

	/** The text of general message id with its arguments, led by its number. */
	public static String format(int id, Object[] args)
	{
		return "[" + id + "] " + MessageFormat.format(MessageUtil.getGeneralMsg(id), args);
	}
}
