package cn.braverex.gridgis.geometry;

/**
 * A shape of the map model. Type codes: 1 point, 3 line string, 5 polygon, 8 multipoint,
 * 10 multipolygon, 12 multi line string.
 */
public interface IGeometry
{
	/** The bounding box, or null for a point. */
	IEnvelope getEnvelope();

	int getGeometryType();

	/** Recomputes the bounding box from the coordinates. */
	void recalcEnvelope();
}
