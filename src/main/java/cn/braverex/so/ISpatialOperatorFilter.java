package cn.braverex.so;

import cn.braverex.gridgis.geodatabase.IFeature;

/**
 * A further test a feature must pass in SpatialOperator.query after the spatial relation.
 */
public interface ISpatialOperatorFilter
{
	boolean doFilter(SpatialOperator operator, IFeature feature);
}
