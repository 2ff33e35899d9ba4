package cn.braverex.gridgis.shapefile;

import cn.braverex.gridgis.geodatabase.IFeature;
import cn.braverex.gridgis.mapLayer.ILayer;

/**
 * Told of an edit submitted by an edit tool; it answers with the tool's confirm() or cancel().
 */
public interface IEditListener
{
	void onAddFeature(IFeature feature, ILayer layer);

	void onDeleteFeature(IFeature feature, ILayer layer);

	void onUpdateFeature(IFeature feature, ILayer layer);
}
