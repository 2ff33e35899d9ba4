package cn.braverex.gridgis.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * File writes that report failures on the console instead of throwing, so a cache or note that
 * cannot be written never stops the caller.
 */
public class FileWriter
{
	private OutputStream out;

	public FileWriter()
	{
	}

	/** Opens path for writing from its start; with create false the file must exist already. */
	public boolean open(String path, boolean create)
	{
		close();
		try
		{
			if (!create && !new java.io.File(path).exists())
				return false;
			out = new FileOutputStream(path);
			return true;
		}
		catch (IOException e)
		{
			System.out.println("FileWriter: " + e.getMessage());
			return false;
		}
	}

	/** Writes one byte. */
	public void write(int value)
	{
		write(new byte[] {(byte) value});
	}

	public void write(String text)
	{
		write(text.getBytes());
	}

	public void write(byte[] bytes)
	{
		try
		{
			if (out != null)
				out.write(bytes);
		}
		catch (IOException e)
		{
			System.out.println("FileWriter: " + e.getMessage());
		}
	}

	public void close()
	{
		try
		{
			if (out != null)
				out.close();
		}
		catch (IOException e)
		{
			System.out.println("FileWriter: " + e.getMessage());
		}
		out = null;
	}
}
