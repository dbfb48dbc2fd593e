// Stand-in for Integration Server (the host program, which cannot be had here), written from this package's calls.
package com.wm.util.coder;

import com.wm.data.IData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/** Encodes an IData to bytes and back, through Java serialization. */
public class IDataBinCoder
{
	public byte[] encodeToBytes(IData data) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes))
		{
			out.writeObject(data);
		}
		return bytes.toByteArray();
	}

	public IData decodeFromBytes(byte[] bytes) throws IOException
	{
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes)))
		{
			return (IData) in.readObject();
		}
		catch (ClassNotFoundException e)
		{
			throw new IOException(e);
		}
	}
}
