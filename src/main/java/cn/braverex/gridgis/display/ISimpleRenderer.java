package cn.braverex.gridgis.display;

/**
 * A renderer with one symbol for all features.
 */
public interface ISimpleRenderer extends IFeatureRenderer
{
}
