package cn.braverex.gridgis.display;

import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.IPoint;

/**
 * Converts between map coordinates and device pixels, and holds the zoom levels.
 */
public interface IDisplayTransformation
{
	void fromMapPoint(IPoint mapPoint, IPoint devicePoint);

	void toMapPoint(IPoint devicePoint, IPoint mapPoint);

	void toMapPoint(int deviceX, int deviceY, IPoint mapPoint);

	/** Map units per device pixel. */
	float getZoom();

	void setZoom(float value);

	float[] getZooms();

	void setZooms(float[] zoomList, byte indexOfZoom);

	byte getZoomIndex();

	void setZoomIndex(byte value);

	void setNextZoom(boolean isZoomIn);

	IEnvelope getVisibleBounds();

	void setVisibleBounds(IEnvelope value);

	IEnvelope getDeviceFrame();

	float getAngle();

	void setUnits(int value);
}
