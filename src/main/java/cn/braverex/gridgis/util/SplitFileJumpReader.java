package cn.braverex.gridgis.util;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads ranges of data stored in chunk files base+"0", base+"1", ..., each chunkSize bytes long,
 * as if they were one file. The chunk last read stays open for the next read.
 */
public class SplitFileJumpReader
{
	private final String base;
	private final int chunkSize;
	private RandomAccessFile file;
	private int chunkIndex = -1;

	public SplitFileJumpReader(String base, int chunkSize)
	{
		this.base = base;
		this.chunkSize = chunkSize;
	}

	/** len bytes from the absolute offset; a range may run across chunk ends. */
	public byte[] read(int offset, int len) throws IOException
	{
		byte[] data = new byte[len];
		int done = 0;
		while (done < len)
		{
			int position = offset + done;
			int chunk = position / chunkSize;
			if (chunk != chunkIndex)
			{
				close();
				file = new RandomAccessFile(base + chunk, "r");
				chunkIndex = chunk;
			}
			int count = Math.min(len - done, (chunk + 1) * chunkSize - position);
			file.seek(position - chunk * chunkSize);
			file.readFully(data, done, count);
			done += count;
		}
		return data;
	}

	public void close()
	{
		try
		{
			if (file != null)
				file.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		file = null;
		chunkIndex = -1;
	}
}
