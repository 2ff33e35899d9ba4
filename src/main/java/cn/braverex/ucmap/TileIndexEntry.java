package cn.braverex.ucmap;

/**
 * An offset-table cell: its whole-degree origin (longitude, latitude) and where its records start
 * in the grid file.
 */
final class TileIndexEntry
{
	byte originX, originY;
	int offset;

	TileIndexEntry(OpenSourceMapLayer layer, byte originX, byte originY, int offset)
	{
		this.originX = originX;
		this.originY = originY;
		this.offset = offset;
	}
}
