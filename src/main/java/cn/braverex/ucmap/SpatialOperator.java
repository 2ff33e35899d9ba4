package cn.braverex.ucmap;

/**
 * The spatial operators of an OGC filter.
 */
public enum SpatialOperator
{
	Equals, Disjoint, Touches, Within, Overlaps, Crosses, Intersects, Contains, DWithin, Beyond, BBOX
}
