/*
 * Defines get and set operations for a feature layer's display field, feature class, renderer,
 * symbol scaling and selectability, plus a read-only shape type.
 */
package cn.braverex.gridgis.mapLayer;

import cn.braverex.gridgis.display.IFeatureRenderer;
import cn.braverex.gridgis.geodatabase.IFeatureClass;

public interface IFeatureLayer {
	String getDisplayField();
	IFeatureClass getFeatureClass();
	IFeatureRenderer getRenderer();
	boolean getScaleSymbols();
	boolean getSelectable();
	int getShapeType();
	
	void setDisplayField(String field);
	void setFeatureClass(IFeatureClass featureClass);
	void setRenderer(IFeatureRenderer renderer);
	void setScaleSymbols(boolean flag);		
	void setSelectable(boolean flag);
}
