package cn.braverex.ucmap;

/**
 * The comparison operators of an OGC filter, under their filter names and their short names.
 */
public enum ComparisonOperator
{
	PropertyIsEqualTo, PropertyIsNotEqualTo, PropertyIsLessThan, PropertyIsGreaterThan,
	PropertyIsLessThanOrEqualTo, PropertyIsGreaterThanOrEqualTo, PropertyIsLike, PropertyIsNull,
	PropertyIsBetween, Equal, NotEqual, Less, Greater, LessOrEqual, GreaterOrEqual, Like, IsNull, Between
}
