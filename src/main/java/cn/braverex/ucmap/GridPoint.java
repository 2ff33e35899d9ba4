package cn.braverex.ucmap;

/**
 * One offset record: the shift in world pixels.
 */
final class GridPoint
{
	short x, y;

	GridPoint(OpenSourceMapLayer layer)
	{
	}
}
