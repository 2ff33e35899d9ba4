/*
 * A polyline whose points are read by index, up to getNumPoints.
 */
package cn.braverex.gridgis.geometry;

public interface ILineString extends IGeometry
{
	int getNumPoints();

	IPoint getPoint(int index);
}
