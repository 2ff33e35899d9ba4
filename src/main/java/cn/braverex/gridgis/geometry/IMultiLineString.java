/*
 * Marker interface for a geometry made of several line strings.
 */
package cn.braverex.gridgis.geometry;

public interface IMultiLineString extends IGeometry
{
}
