package cn.braverex.ucmap;

/**
 * Told of the features a WFS query returned.
 */
public interface IGetFeatureListener
{
}
