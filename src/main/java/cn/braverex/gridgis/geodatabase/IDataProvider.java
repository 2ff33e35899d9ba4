package cn.braverex.gridgis.geodatabase;

import cn.braverex.gridgis.geodatabase.DataProvider.FileHeader;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.indexing.IGridNode;

/**
 * Loads the features of a gridded map data source and manages what stays in memory.
 */
public interface IDataProvider
{
	/** The source's ".dic" path: the map folder is taken from it. */
	String getDicPath();

	FileHeader getFileHeader();

	IGridNode getNode(int index);

	int getNodeCount();

	/** Checks the licence, opens the grids and reads the header; false when any step fails. */
	boolean init();

	String[] loadOtherAttribute(byte layerId, IFeature feature);

	/** Loads the grid nodes covering the extent at this scale. */
	void refreshNodes(IEnvelope extent, float scale);

	void setDataSource(String source, int sizePerFile);

	void setGridIndexs(String[] paths, float[] minScales, float[] maxScales);

	void beginBackground(IEnvelope extent, float scale);

	void endBackground();

	void clearup(float scale);
}
