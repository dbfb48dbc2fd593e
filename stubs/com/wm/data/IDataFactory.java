// Stand-in for Integration Server (the host program, which cannot be had here): only what this package calls.
package com.wm.data;

public final class IDataFactory
{
	private IDataFactory()
	{
	}

	public static IData create(Object[][] pairs)
	{
		return new IData(pairs);
	}
}
