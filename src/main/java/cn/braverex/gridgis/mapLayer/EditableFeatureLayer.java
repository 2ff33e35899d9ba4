/*
 * Draws a feature layer whose feature class is also dynamic. Before drawing, it asks that class to
 * filter its features to the visible bounds. Then it either hands the class to the renderer or,
 * for text classes, draws each feature's name with a text symbol taken from the renderer.
 */
package cn.braverex.gridgis.mapLayer;

import cn.braverex.gridgis.display.IDisplay;
import cn.braverex.gridgis.display.IFeatureRenderer;
import cn.braverex.gridgis.display.ITextSymbol;
import cn.braverex.gridgis.geodatabase.IDynamicFeatureClass;
import cn.braverex.gridgis.geodatabase.IFeature;
import cn.braverex.gridgis.geodatabase.IFeatureClass;

//可编辑的要素图层
public class EditableFeatureLayer extends FeatureLayer implements IEditableFeatureLayer
{
	//动态要素层
	private IDynamicFeatureClass dynamicFeatureClass; 
	
	public EditableFeatureLayer(short id, String name, float maximumScale,
			float minimumScale, boolean valid, boolean visible,
			String displayField, boolean selectable, boolean scaleSymbols,
			IFeatureClass featureClass, IFeatureRenderer renderer) {
		super(id, name, maximumScale, minimumScale, valid, visible, displayField,
				 selectable, scaleSymbols, featureClass, renderer);
		// The cast throws ClassCastException unless the feature class also implements
		// IDynamicFeatureClass, and the super call has already used the class through findField,
		// so it must be non-null.
		dynamicFeatureClass=(IDynamicFeatureClass)featureClass;
	}

	@Override
	public void draw(IDisplay display)
	{
		//判断要素层是否可见
		if(getVisible())
		{
			//动态要素层数据约束，即根据当前显示范围，过滤要素层的要素
			if(featureClass instanceof IDynamicFeatureClass)
				dynamicFeatureClass=(IDynamicFeatureClass)featureClass;
			// Called before any drawing, so the renderer and the text loop below read the class
			// after it has been filtered to the current visible bounds.
			dynamicFeatureClass.filterFeature(display.getDisplayTransformation().getVisibleBounds());
			//判断是否是文本
			if(!dynamicFeatureClass.isText())
				renderer.draw(featureClass, display);
			else
			{
				//文本要素绘制
				if(featureClass!=null)
				{
					int Count = featureClass.getFeatureCount(); //获取要素个数
					for(int i=0;i<Count; i++)
					{				
						//根据索引号返回对应的要素
						IFeature feature = featureClass.getFeature(i);
						// For text classes the renderer must return ITextSymbol instances or this
						// cast fails; the symbol's text is overwritten with each feature's name
						// just before drawing.
						ITextSymbol symbol = (ITextSymbol)renderer.getSymbolByFeature(feature);
						symbol.setText(feature.getName());
						//将要素名称绘制到显示设备
						display.DrawText(feature.getShape(), symbol);
					}
				}
			  
	    	 }
		}
	}

	@Override
	public short getID() {
		return this.id;
	}

}
