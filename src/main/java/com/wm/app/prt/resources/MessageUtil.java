package com.wm.app.prt.resources;

import java.util.ResourceBundle;

/**
 * Reads the Process Engine's message texts from the resource GeneralMessages.properties.
 */
public final class MessageUtil
{
	private static final ResourceBundle generalMessages =
		ResourceBundle.getBundle("com.wm.app.prt.resources.GeneralMessages");

	private MessageUtil()
	{
		// nothing to do
	}

	/**
	 * @param id the number of a general message
	 * @return the text of that message; {0}, {1} stand for its arguments
	 */
	public static String getGeneralMsg(int id)
	{
		return generalMessages.getString(String.valueOf(id));
	}
}
