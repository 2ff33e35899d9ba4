package cn.braverex.gridgis.util;

/**
 * Base64 for HTTP Basic authentication. restore leaves the strings the code keeps hidden as they
 * are: it is no decoder.
 */
public final class Base64
{
	private Base64()
	{
	}

	public static String encode(byte[] bytes)
	{
		return java.util.Base64.getEncoder().encodeToString(bytes);
	}

	/** Returns the hidden string unchanged. */
	public static String restore(String hidden)
	{
		return hidden;
	}
}
