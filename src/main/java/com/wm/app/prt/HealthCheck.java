package com.wm.app.prt;

import com.wm.app.prt.resources.logging.JL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the problems that the parts of the Process Engine met at startup, by their source.
 */
public final class HealthCheck
{
	public static final String MESSAGE_SOURCE_STORAGE = "Storage";

	private static final Map<String, List<String>> startupMessages = new HashMap<String, List<String>>();

	private HealthCheck()
	{
		// nothing to do
	}

	public static synchronized void addStartupMessage(String source, int id, Object[] args)
	{
		startupMessages.computeIfAbsent(source, k -> new ArrayList<String>()).add(JL.format(id, args));
	}

	public static synchronized List<String> getStartupMessages(String source)
	{
		return new ArrayList<String>(startupMessages.getOrDefault(source, new ArrayList<String>()));
	}
}
