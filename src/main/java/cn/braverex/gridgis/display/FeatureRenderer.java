/*
 * Draws each feature of a class in index order with the symbol that getSymbolByFeature picks, so
 * subclasses must supply that choice.
 */
package cn.braverex.gridgis.display;

import cn.braverex.gridgis.geodatabase.IFeature;
import cn.braverex.gridgis.geodatabase.IFeatureClass;

public abstract class FeatureRenderer implements IFeatureRenderer {
	@Override
	public void draw(IFeatureClass featureClass, IDisplay display) {
		// The display must be a Display instance; a null class draws nothing.
		if(featureClass!=null) {
			((Display)display).applySymbol(null);
			int featureCount = featureClass.getFeatureCount();
			for(int i=0;i<featureCount;i++) {
				IFeature feature = featureClass.getFeature(i);
				ISymbol symbol = getSymbolByFeature(feature);
				symbol.draw(display, feature.getShape());
			}
		}
	}

	@Override
	public ISymbol getSymbolByFeature(IFeature feature) {
		return null;
	}

}
