// Stand-in for Integration Server (the host program, which cannot be had here), written from this package's calls.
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
