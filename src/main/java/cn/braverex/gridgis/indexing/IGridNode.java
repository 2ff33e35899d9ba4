package cn.braverex.gridgis.indexing;

/**
 * One cell of a grid index: where its data lies in the source and the features loaded from it.
 */
public interface IGridNode
{
	void addFeature(Object feature, int layerIndex, int i);

	void clearFeatures();

	int getFeatureCount();

	int getFeatureCountByLayerId(int layerId);

	byte getInnerIndexByLayerId(int layerId);

	boolean getIsLoaded();

	/** Bytes of the node's records in the data source. */
	int getLength();

	/** Where the node's records start in the data source. */
	int getOffset();

	boolean isEdge();

	/** Makes room for the features of every layer before a load. */
	void rebuild();

	void setIsLoaded(boolean loaded);
}
