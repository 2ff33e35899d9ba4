package cn.braverex.ucmap;

import cn.braverex.gridgis.geometry.IGeometry;

import java.util.Vector;

/**
 * A feature read from GML: its id, values in field order and geometry.
 */
final class FeatureRow
{
	int objectId;
	Vector values;
	IGeometry geometry;

	FeatureRow(GMLReader reader, int objectId, Vector values, IGeometry geometry)
	{
		this.objectId = objectId;
		this.values = values;
		this.geometry = geometry;
	}
}
