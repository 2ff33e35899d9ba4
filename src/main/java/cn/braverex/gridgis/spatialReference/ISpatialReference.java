package cn.braverex.gridgis.spatialReference;

/**
 * The coordinate system of a map.
 */
public interface ISpatialReference
{
}
