package cn.braverex.gridgis.shapefile;

import cn.braverex.gridgis.geodatabase.FeatureClass;
import cn.braverex.gridgis.geometry.IEnvelope;

import java.util.Vector;

/**
 * What the store keeps of one layer: its parameters, feature class and quadtree.
 */
final class LayerIndex
{
	IEnvelope extent;
	String nameField;
	byte geometryType;
	FeatureClass featureClass;
	RootNode rootNode;
	/** Whether featureClass holds the whole layer already. */
	boolean cached;
	/** The nodes of the last query. */
	Vector nodeList;

	LayerIndex(ShapeStore store)
	{
	}
}
