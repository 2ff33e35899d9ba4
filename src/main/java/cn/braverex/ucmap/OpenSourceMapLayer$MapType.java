package cn.braverex.ucmap;

/**
 * One base map of the configuration: its service and the versions of its map, aerial and label
 * tiles.
 */
public class OpenSourceMapLayer$MapType
{
	public OpenSourceMapLayer$OpenSourceMapType type;
	public String version1, version2, version3;

	public OpenSourceMapLayer$MapType(OpenSourceMapLayer layer)
	{
	}
}
