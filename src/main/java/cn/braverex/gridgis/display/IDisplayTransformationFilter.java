/*
 * Hook that DisplayTransformation consults: forward methods may return a replacement input (null
 * keeps the original), toMapPoint adjusts the results of the inverse, and getZoom maps scale to
 * zoom.
 */
package cn.braverex.gridgis.display;

import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.IPoint;

public interface IDisplayTransformationFilter {
	float getZoom(float scale);
	IEnvelope getVisibleBounds();
	IPoint toMapPoint(IPoint device,IPoint mapPoint);
	IEnvelope TransformRect(IEnvelope rect,IEnvelope transformedRect,boolean standardToDisplay);
	IPoint fromMapPoint(IPoint mapPoint,IPoint devicePoint);
	IPoint toMapPoint(int deviceX, int deviceY, IPoint mapPoint);
	void beginZoomRate();
	void endZoomRate();
}
