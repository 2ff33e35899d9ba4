package cn.braverex.ucmap;

import java.util.Vector;

/**
 * A feature type met while reading GML: its fields and the rows read so far.
 */
final class FeatureClassInfo
{
	Vector fieldNames, fieldKeys;
	Vector rows = new Vector();
	int geometryType;
	String shapeFieldName;

	FeatureClassInfo(GMLReader reader, Vector fieldNames, int geometryType, String shapeFieldName, Vector fieldKeys)
	{
		this.fieldNames = fieldNames;
		this.geometryType = geometryType;
		this.shapeFieldName = shapeFieldName;
		this.fieldKeys = fieldKeys;
	}
}
