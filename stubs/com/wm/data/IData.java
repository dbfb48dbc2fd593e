// Stand-in for Integration Server (the host program, which cannot be had here), written from this package's calls.
package com.wm.data;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/** An ordered document of key and value pairs. */
public class IData implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final Map<String, Object> values = new LinkedHashMap<String, Object>();

	IData(Object[][] pairs)
	{
		for (Object[] pair : pairs)
		{
			values.put((String) pair[0], pair[1]);
		}
	}

	public Object get(String key)
	{
		return values.get(key);
	}

	@Override
	public String toString()
	{
		return values.toString();
	}
}
