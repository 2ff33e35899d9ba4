package cn.braverex.gridgis.util;

/**
 * One read over chunk files, see SplitFileJumpReader.
 */
public final class SplitFileReader
{
	private SplitFileReader()
	{
	}

	/** len bytes from offset of the data split into base+"0", base+"1", ...; null on failure. */
	public static byte[] readSplitFile(String base, int chunkSize, int offset, int len)
	{
		SplitFileJumpReader reader = new SplitFileJumpReader(base, chunkSize);
		try
		{
			return reader.read(offset, len);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			reader.close();
		}
	}
}
