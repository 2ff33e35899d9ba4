/*
 * Decodes little-endian numbers from a byte array at an offset, assembling each value from masked
 * bytes shifted into place.
 */
package cn.braverex.gridgis.util;

/**
 * Reads little-endian numbers out of a byte array.
 */
public final class Converter
{
	private Converter()
	{
	}

	public static short bytesToShortLittleEndian(byte[] bytes, int offset)
	{
		return (short) ((bytes[offset] & 0xff) | (bytes[offset + 1] & 0xff) << 8);
	}

	public static int bytesToIntLittleEndian(byte[] bytes, int offset)
	{
		return (bytes[offset] & 0xff) | (bytes[offset + 1] & 0xff) << 8 | (bytes[offset + 2] & 0xff) << 16
				| (bytes[offset + 3] & 0xff) << 24;
	}

	public static long bytesToLongLittleEndian(byte[] bytes, int offset)
	{
		// The low int is masked to unsigned first; without that, a negative low half would set all
		// 32 high bits of the long.
		return (bytesToIntLittleEndian(bytes, offset) & 0xffffffffL)
				| (long) bytesToIntLittleEndian(bytes, offset + 4) << 32;
	}

	public static float bytesToFloatLittleEndian(byte[] bytes, int offset)
	{
		return Float.intBitsToFloat(bytesToIntLittleEndian(bytes, offset));
	}
}
