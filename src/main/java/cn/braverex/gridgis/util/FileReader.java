package cn.braverex.gridgis.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Sequential file reads that report failures as null instead of exceptions.
 */
public class FileReader
{
	private InputStream in;

	public FileReader(String path)
	{
		open(path);
	}

	/** The whole file, or null when it cannot be read. */
	public static byte[] readAll(String path)
	{
		if (path == null)
			return null;
		File file = new File(path);
		if (!file.isFile())
			return null;
		return read(path, 0, (int) file.length());
	}

	/** len bytes from offset (fewer at the end of the file), or null when it cannot be read. */
	public static byte[] read(String path, int offset, int len)
	{
		try (RandomAccessFile file = new RandomAccessFile(path, "r"))
		{
			long available = file.length() - offset;
			byte[] bytes = new byte[(int) Math.max(0, Math.min(len, available))];
			file.seek(offset);
			file.readFully(bytes);
			return bytes;
		}
		catch (IOException e)
		{
			return null;
		}
	}

	/** Reopens the reader at the start of path. */
	public void open(String path)
	{
		close();
		try
		{
			in = new FileInputStream(path);
		}
		catch (IOException e)
		{
			in = null;
		}
	}

	public void skip(int count)
	{
		try
		{
			if (in != null)
				in.skip(count);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/** The next count bytes, or null when fewer are left. */
	public byte[] read(int count)
	{
		try
		{
			if (in == null)
				return null;
			byte[] bytes = in.readNBytes(count);
			return bytes.length == count ? bytes : null;
		}
		catch (IOException e)
		{
			return null;
		}
	}

	public void close()
	{
		try
		{
			if (in != null)
				in.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		in = null;
	}
}
