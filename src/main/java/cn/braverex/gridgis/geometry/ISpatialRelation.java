package cn.braverex.gridgis.geometry;

/**
 * Hit test in screen space: callers convert both sides to pixels first.
 */
public interface ISpatialRelation
{
	/** Pixels within which a point counts as touching. */
	double TOLERANCE = 10;

	/** True when the point geometry lies within TOLERANCE of this shape. */
	boolean touches(IGeometry geometry);
}
