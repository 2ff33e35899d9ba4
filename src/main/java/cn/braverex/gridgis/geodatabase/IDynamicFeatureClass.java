package cn.braverex.gridgis.geodatabase;

import cn.braverex.gridgis.geometry.IEnvelope;

/**
 * A feature class held in memory that can be narrowed to an extent.
 */
public interface IDynamicFeatureClass
{
	void filterFeature(IEnvelope extent);

	boolean isText();
}
