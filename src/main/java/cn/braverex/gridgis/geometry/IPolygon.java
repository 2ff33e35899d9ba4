/*
 * A polygon: one exterior ring and any number of indexed interior rings.
 */
package cn.braverex.gridgis.geometry;

public interface IPolygon extends IGeometry
{
	IGeometry getExteriorRing();

	IGeometry getInteriorRing(int index);

	int getNumInteriorRing();
}
