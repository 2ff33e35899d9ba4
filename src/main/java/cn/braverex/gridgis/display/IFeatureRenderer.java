package cn.braverex.gridgis.display;

import cn.braverex.gridgis.geodatabase.IFeature;
import cn.braverex.gridgis.geodatabase.IFeatureClass;

/**
 * Draws the features of a class, each with the symbol chosen for it.
 */
public interface IFeatureRenderer
{
	void draw(IFeatureClass featureClass, IDisplay display);

	ISymbol getSymbolByFeature(IFeature feature);
}
