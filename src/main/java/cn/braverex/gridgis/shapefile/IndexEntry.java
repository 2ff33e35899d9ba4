package cn.braverex.gridgis.shapefile;

/**
 * A feature id with its bounds {xmin, ymin, xmax, ymax}.
 */
final class IndexEntry
{
	int oid;
	final double[] bounds = new double[4];

	IndexEntry(ShapeStore store)
	{
	}
}
