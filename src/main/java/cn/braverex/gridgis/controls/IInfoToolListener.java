package cn.braverex.gridgis.controls;

import cn.braverex.gridgis.geodatabase.IFeature;
import cn.braverex.gridgis.mapLayer.IFeatureLayer;

/**
 * Told which feature the info tool hit, with its attribute names and values.
 */
public interface IInfoToolListener
{
	void notify(MapControl mapControl, IFeatureLayer layer, IFeature feature, String[] fields, String[] values);
}
