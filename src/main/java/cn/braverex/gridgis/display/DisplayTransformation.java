/*
 * Converts between map and device coordinates using one scale (map units per device unit) and an
 * origin at the visible frame's top-left corner (xMin, yMax), so device y grows as map y falls.
 * Forward methods scale and offset, then rotate about the device centre; inverse methods undo the
 * rotation first. An optional filter can replace forward inputs, adjust inverse results and
 * override the reported zoom and visible bounds. setZoom calls expand on the visible frame, and
 * scale and origin follow that frame only when setVisibleBounds runs.
 */
package cn.braverex.gridgis.display;

import cn.braverex.gridgis.geometry.Envelope;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.IPoint;
import cn.braverex.gridgis.geometry.Point;
import cn.braverex.gridgis.spatialReference.ISpatialReference;

/**
 * 实现地图投影，屏幕坐标转地图坐标,地图坐标转屏幕坐标等功能
 *
 */
public final class DisplayTransformation implements IDisplayTransformation
{
	/**
	 * Map units per device unit, taken from the width ratio alone; forward mapping divides by it
	 * and inverse mapping multiplies. It is package-visible so NewDisplayTransformation can copy
	 * it.
	 */
	float scale;
	double originX,originY;
	private IEnvelope visibleFrame;
	private IEnvelope deviceFrame;//屏幕边框
	/**
	 * Starts as a copy of the visible frame; setAngle widens it to a square that covers the frame
	 * at any rotation.
	 */
	private IEnvelope visibleBounds;//可见区域
	private IEnvelope bounds;//数据边框
	private int units;//地图坐标单位
	private ISpatialReference spatialReference;//坐标系统
	IDisplayTransformationFilter filter;
	private byte zoomIndex,minZoomIndex,maxZoomIndex;
	private float[] zooms;//缩放比例数组
	private float angle;//旋转角度
	private float inverseSinAngle,inverseCosAngle;
	/**
	 * These are refreshed only when setAngle gets a nonzero angle; each use in this class is
	 * guarded by angle != 0.
	 */
	float sinAngle,cosAngle;
	double centerX,centerY;//中心点的屏幕坐标

	/**
	 * Scale uses widths only: a frame 1000 map units wide on a device frame 500 units wide gives
	 * scale 2.
	 */
	public DisplayTransformation(IEnvelope deviceFrame,IEnvelope visibleFrame,
			IEnvelope bounds,int units,ISpatialReference spatialReference)
	{
		this.deviceFrame = deviceFrame;
		this.visibleFrame = visibleFrame;
		this.bounds = bounds;
		this.units = units;
		this.spatialReference = spatialReference;
		scale = (float) (visibleFrame.getWidth()/deviceFrame.getWidth());
		originX = visibleFrame.getXMin();
		originY = visibleFrame.getYMax();
		this.filter = null;
		this.minZoomIndex = Byte.MIN_VALUE;
		this.maxZoomIndex = Byte.MAX_VALUE;
		this.angle = 0;
		// Kept as a separate copy so setAngle can rewrite the visible bounds without moving the
		// visible frame; the frame must be an Envelope.
		visibleBounds = (IEnvelope) ((Envelope)visibleFrame).Clone();
		centerX = (deviceFrame.getXMin()+deviceFrame.getXMax())/2;
		centerY = (deviceFrame.getYMin()+deviceFrame.getYMax())/2;
	}
	
	public final float TransformMeasures(float value,boolean standardToDisplay)
	{
		if(standardToDisplay)
			return value/scale;
		else
			return scale*value;
	}

	/**
	 * A non-null filter result replaces rect. The conversion is always map to device, reads the
	 * visible frame directly and ignores rotation. With frame xMin 100, yMax 500 and scale 2, map
	 * (120, 480)-(140, 490) becomes x 10..20 and y 5..10, since map yMax gives device yMin.
	 */
	public final void TransformRect(IEnvelope rect,IEnvelope transformedRect,boolean standardToDisplay)
	{				
		if(filter!=null)
		{
			IEnvelope trans = filter.TransformRect(rect, transformedRect, standardToDisplay);
			if(null != trans)
			{
				rect = trans;
			}
		}
		transformedRect.setXMin((rect.getXMin()-visibleFrame.getXMin())/scale);
		transformedRect.setXMax((rect.getXMax()-visibleFrame.getXMin())/scale);
		transformedRect.setYMin((visibleFrame.getYMax()-rect.getYMax())/scale);
		transformedRect.setYMax((visibleFrame.getYMax()-rect.getYMin())/scale);
	}

	public final void fromMapPoint(double mapX,double mapY,IPoint devicePoint)
	{
		if(filter!=null)
		{
			IPoint map = new Point(mapX, mapY);
			IPoint result = filter.fromMapPoint(map, devicePoint);
			if(result != null)
			{
				mapX = result.getX();
				mapY = result.getY();
			}
		}
		// With origin (100, 500) and scale 2, map (120, 480) becomes device (10, 10).
		devicePoint.setX((mapX-originX)/scale);
		devicePoint.setY((originY-mapY)/scale);
		if(angle!=0)
		{
			double dx = devicePoint.getX()-centerX;
			double dy = devicePoint.getY()-centerY;
			double newX = cosAngle*dx-sinAngle*dy+centerX;
			double newY = sinAngle*dx+cosAngle*dy+centerY;
			devicePoint.setX(newX);
			devicePoint.setY(newY);
		}
	}
	
	/**
	 * A filter result replaces only the local reference, so the caller's mapPoint is untouched.
	 */
	public final void fromMapPoint(IPoint mapPoint,IPoint devicePoint)
	{
		if(filter!=null)
		{
			IPoint result = filter.fromMapPoint(mapPoint, devicePoint);
			if(result != null)
			{
				mapPoint = result;
			}
		}
		devicePoint.setX((mapPoint.getX()-originX)/scale);
		devicePoint.setY((originY-mapPoint.getY())/scale);
		if(angle!=0)
		{
			double dx = devicePoint.getX()-centerX;
			double dy = devicePoint.getY()-centerY;
			double newX = cosAngle*dx-sinAngle*dy+centerX;
			double newY = sinAngle*dx+cosAngle*dy+centerY;
			devicePoint.setX(newX);
			devicePoint.setY(newY);
		}
	}

	public float getAngle()
	{
		return angle;
	}

	public final IEnvelope getBounds()
	{
		return bounds;
	}

	public final IEnvelope getDeviceFrame()
	{
		return deviceFrame;
	}

	public IDisplayTransformationFilter getFilter()
	{
		return filter;
	}

	public final ISpatialReference getSpatialReference()
	{
		return spatialReference;
	}

	public final int getUnits()
	{
		return units;
	}

	public final IEnvelope getVisibleBounds()
	{
		if(filter!=null&&filter.getVisibleBounds()!=null)
			return filter.getVisibleBounds();
		else
			return visibleBounds;
	}

	public final float getZoom()
	{
		if(filter!=null)
			return filter.getZoom(scale);
		return scale;
	}

	public byte getZoomIndex()
	{
		return zoomIndex;
	}

	public float[] getZooms()
	{
		return zooms;
	}

	/**
	 * The angle is in radians. A nonzero angle sets the visible bounds to a square on the frame
	 * centre whose half-side is half the diagonal: a 300 by 400 frame gives a square 500 on a
	 * side. Zero restores the frame and keeps the old sines.
	 */
	public void setAngle(float value)
	{
		angle = value;
		if(angle!=0)
		{
			sinAngle = (float) Math.sin(angle);
			cosAngle = (float) Math.cos(angle);
			inverseSinAngle = (float) Math.sin(-angle);
			inverseCosAngle = (float) Math.cos(-angle);
			double length = visibleFrame.getWidth();
			double height = visibleFrame.getHeight();
			double border = Math.sqrt(length*length+height*height)/2;
			double x = (visibleFrame.getXMin()+visibleFrame.getXMax())/2;
			double y = (visibleFrame.getYMin()+visibleFrame.getYMax())/2;
			visibleBounds.putCoords(x-border, y-border, x+border, y+border);
		}
		else
		{
			visibleBounds.putCoords(visibleFrame.getXMin(), visibleFrame.getYMin(), 
					visibleFrame.getXMax(), visibleFrame.getYMax());
		}
	}

	public final void setBounds(IEnvelope value)
	{
		bounds = value;
	}

	public final void setDeviceFrame(IEnvelope value)
	{
		deviceFrame = value;
		centerX = (deviceFrame.getXMin()+deviceFrame.getXMax())/2;
		centerY = (deviceFrame.getYMin()+deviceFrame.getYMax())/2;
	}

	public void setFilter(IDisplayTransformationFilter value)
	{
		filter = value;
	}

	public void setMaxZoomIndex(byte value)
	{
		maxZoomIndex = value;
	}

	public void setMinZoomIndex(byte value)
	{
		minZoomIndex = value;
	}

	/**
	 * Needs setZooms first. Zooming in raises the index and zooming out lowers it, stopping at the
	 * array ends and at the index limits.
	 */
	public final void setNextZoom(boolean isZoomIn)
	{
		if(!isZoomIn)
		{
			if(zoomIndex>0&&zoomIndex>minZoomIndex)
			{
				zoomIndex--;
				setZoom(zooms[zoomIndex]);
			}
		}
		else
		{
			if(zoomIndex<zooms.length-1&&zoomIndex<maxZoomIndex)
			{
				zoomIndex++;
				setZoom(zooms[zoomIndex]);
			}
		}
	}

	public final void setSpatialReference(ISpatialReference value)
	{
		spatialReference = value;
	}

	public final void setUnits(int value)
	{
		units = value;
	}

	/**
	 * Rebuilds the visible bounds for the current angle, then derives scale and origin from the
	 * visible frame, so call it after setZoom.
	 */
	public final void setVisibleBounds(IEnvelope value)
	{
		IEnvelope frame = visibleFrame;
		setAngle(angle);
		scale = (float) (frame.getWidth()/deviceFrame.getWidth());
		originX = frame.getXMin();
		originY = frame.getYMax();
	}

	public final void setZoom(float value)
	{
		// The amount passed to expand is value / scale - 1: at scale 2, zoom 3 gives 0.5 and zoom
		// 2 gives 0. Scale itself is left unchanged.
		float expand = value/scale;
		expand--;
		visibleFrame.expand(expand, expand, false);
	}

	public void setZoomIndex(byte value)
	{
		if(value>=0&&value<zooms.length&&value>=minZoomIndex&&value<=maxZoomIndex)
		{
			zoomIndex = value;
			setZoom(zooms[zoomIndex]);
		}
	}

	/**
	 * Null clears the list and keeps zoomIndex; otherwise the array is kept by reference and
	 * indexOfZoom must be a valid index into it.
	 */
	public final void setZooms(float[] zoomList, byte indexOfZoom)
	{
		if(zoomList==null)
		{
			if(zooms!=null)
			{
				zooms = null;
			}
			return;
		}
		zooms = zoomList;
		this.zoomIndex = indexOfZoom;
		setZoom(zooms[zoomIndex]);
	}
	
	/**
	 * Undoes the rotation first, then scales and offsets. With origin (100, 500) and scale 2,
	 * device (10, 10) becomes map (120, 480).
	 */
	public final void toMapPoint(int deviceX,int deviceY,IPoint mapPoint)
	{
		double tempX = deviceX;
		double tempY = deviceY;
		if(angle!=0)
		{
			double dx = tempX-centerX;
			double dy = tempY-centerY;
			tempX = inverseCosAngle*dx-inverseSinAngle*dy+centerX;
			tempY = inverseSinAngle*dx+inverseCosAngle*dy+centerY;
		}
		mapPoint.setX(tempX*scale+originX);
		mapPoint.setY(originY-tempY*scale);
		// The filter runs after the linear inverse with the original device coordinates and can
		// change mapPoint only in place; its return value is not used.
		if(filter!=null)
			filter.toMapPoint(deviceX, deviceY, mapPoint);
	}
	
	public final void toMapPoint(IPoint devicePoint,IPoint mapPoint)
	{
		double deviceX = devicePoint.getX();
		double deviceY = devicePoint.getY();
		if(angle!=0)
		{
			double dx = deviceX-centerX;
			double dy = deviceY-centerY;
			deviceX = inverseCosAngle*dx-inverseSinAngle*dy+centerX;
			deviceY = inverseSinAngle*dx+inverseCosAngle*dy+centerY;
		}
		mapPoint.setX(deviceX*scale+originX);
		mapPoint.setY(originY-deviceY*scale);
		if(filter!=null)
		{
			filter.toMapPoint(devicePoint, mapPoint);
		}
	}
}
