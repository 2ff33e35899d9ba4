package cn.braverex.gridgis.indexing;

/**
 * A regular grid over the map; each cell (node) holds the features of the layers in its range.
 */
public interface IGridIndex
{
	/** Drops the features loaded into the nodes. */
	void clear();

	byte[] getLayerIds();

	/** The position of the layer id in getLayerIds(), -1 when absent. */
	byte getLayerIndex(int layerId);

	IGridNode[] getNodes();

	/** The nodes outside the last covered extent, loaded or not. */
	IGridNode[] getOtherNodes(boolean loaded);

	/** The ring of nodes extent cells outside the last covered range. */
	IGridNode[] getOutGridsByLayerId(short extent, boolean loaded);

	/** The nodes covering the rectangle (lx,ly)-(rx,ry). */
	IGridNode[] recCoverGrids(double lx, double ly, double rx, double ry);
}
