package cn.braverex.gridgis.gridMap;

import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.mapLayer.ILayer;

/**
 * A map: its layers, extent, label colour and zoom levels, read from a map file.
 */
public interface IMap
{
	IEnvelope getFullExtent();

	int getLabelColor();

	ILayer getLayer(int index);

	int getLayerCount();

	ILayer[] getLayers();

	void addLayers(ILayer[] layers);

	/** The index into getZooms() the map opens at. */
	byte getStartZoomIndex();

	/** The discrete zoom levels, or null for free zooming. */
	float[] getZooms();

	/** Opens an empty map over the envelope. */
	void init(IEnvelope fullEnvelope);

	/** Reads the map file; returns the initial extent, or null when the map cannot be loaded. */
	IEnvelope load(String fileName);

	IEnvelope load(String fileName, int zoomCount);

	int getDicIndSizePerFile();

	int getDicSizePerFile();

	float getEagleSizeGene();

	float getEagleZoom();
}
