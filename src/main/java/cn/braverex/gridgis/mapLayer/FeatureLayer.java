/*
 * Holds a feature layer's settings and, on each draw, rebuilds its feature list from the spatial
 * grid of the shared data provider before rendering. Draw walks every grid node and takes the
 * layer's feature slot in it. It keeps all features from non-edge nodes, but from edge nodes only
 * those overlapping the visible bounds. It then stores the list in the feature class and passes
 * the class to the renderer. The other methods get and set the layer's options.
 */
package cn.braverex.gridgis.mapLayer;

import cn.braverex.gridgis.display.IDisplay;
import cn.braverex.gridgis.display.IFeatureRenderer;
import cn.braverex.gridgis.geodatabase.DataProvider;
import cn.braverex.gridgis.geodatabase.IDataProvider;
import cn.braverex.gridgis.geodatabase.IFeature;
import cn.braverex.gridgis.geodatabase.IFeatureClass;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.IPoint;
import cn.braverex.gridgis.indexing.GridNode;
import cn.braverex.gridgis.indexing.IGridNode;

import java.util.Vector;

public class FeatureLayer extends Layer implements IFeatureLayer
{
	//图层ID号
	protected short id;
	//显示字段
	private String displayField;
	//图层选择
	private boolean selectable;
	//是否缩放图标符号
	private boolean scaleSymbols;

	//要素符号渲染方法
	protected IFeatureRenderer renderer;
	protected IFeatureClass featureClass;
	
	/**
	 * Positions found by findField in the constructor for the display field and for the OID and
	 * ORDER fields.
	 */
	protected byte displayFieldIndex;
	protected byte oidIndex;
	protected byte orderIndex;
	
	public FeatureLayer(short id, String name, float maximumScale,
			float minimumScale, boolean valid, boolean visible,
			String displayField, boolean selectable, boolean scaleSymbols,
			IFeatureClass featureClass, IFeatureRenderer renderer) {
		
		super(name, maximumScale, minimumScale, valid, visible);
		
		this.id=id;
		this.displayField=displayField;
		this.selectable=selectable;
		this.scaleSymbols=scaleSymbols;
		this.renderer=renderer;
		this.featureClass=featureClass;
		// The feature class must be non-null here since findField is called on it.
		displayFieldIndex=featureClass.findField(displayField);
		oidIndex=featureClass.findField("OID");
		orderIndex=featureClass.findField("ORDER");
	}
	
	@Override
	public void draw(IDisplay display) 
	{	
		 try {
			 
				if(getVisible())
				{	
					// Vector does not drop duplicates, so a feature held in more than one node is
					// added once for each of those nodes.
					Vector features = new Vector(100);
					IDataProvider dataProvider = DataProvider.getDataProvider();
					//获取屏幕显示范围
					IEnvelope envelope = display.getDisplayTransformation().getVisibleBounds();
					for(int i=0;i<dataProvider.getNodeCount();i++)
					{
						IGridNode pNode=dataProvider.getNode(i);
						// Features from nodes that are not edges are added with no bounds test;
						// only edge nodes test each feature below.
						if(!pNode.isEdge())
						{
							// The node maps the layer id to a slot in its features array; a result
							// of -1 means the node has no slot for this layer and it is skipped.
							int byteIndex=pNode.getInnerIndexByLayerId(this.id);
							if(byteIndex!=-1)
							{
								Object[] subFeatures=((GridNode)pNode).features[byteIndex];
								if(subFeatures!=null)
								{
									for(Object feature:subFeatures)
									{
										features.addElement(feature);
									}
								}
							}
						}
						else
						{
							int byteIndex=pNode.getInnerIndexByLayerId(this.id);
							if(byteIndex!=-1)
							{
								Object[] subFeatures=((GridNode)pNode).features[byteIndex];
								if(subFeatures!=null)
								{
									int length=subFeatures.length;
									for(int j=0;j<length;j++)
									{
										IFeature feature=(IFeature)subFeatures[j];
										if(feature!=null)
										{
											// The overlap test uses strict comparisons, so shapes
											// that only touch the view are left out: an envelope
											// with x from 5 to 10 against a view with x from 10 to
											// 20 fails, since 10 > 10 is false.
											IEnvelope envelope1 = feature.getShape().getEnvelope();
											//判断是否位于窗口范围内 
											if(envelope1 != null && 
											   envelope1.getXMax() > envelope.getXMin() &&
											   envelope1.getXMin() < envelope.getXMax() &&
											   envelope1.getYMax() > envelope.getYMin() &&		
											   envelope1.getYMin() < envelope.getYMax() 
											)
											{
												features.addElement(feature);
											}
											else if( envelope1 == null)
											{
												// A null envelope is treated as a point shape; any
												// other shape throws ClassCastException here, which
												// the catch below prints.
												IPoint pt = (IPoint )feature.getShape();
												if( pt.getX() > envelope.getXMin() &&
														pt.getX() < envelope.getXMax() &&
														pt.getY() > envelope.getYMin() &&		
														pt.getY() < envelope.getYMax() )
												{
													features.addElement(feature);
												}
											}
										}
									}
								}
							}
						}
					}
					// The collected list replaces the class's features, so the renderer draws only
					// these.
					featureClass.setFeatures(features);
				}
				else
				{
					// When the layer is hidden the class is emptied, and the renderer below is
					// still called with the empty class.
					featureClass.clearFeatures();
				}
				renderer.draw(featureClass, display);
		    	 
		} catch (Exception e) {
			// Any exception, such as a failed cast of a node or feature, is printed and the draw
			// ends without rethrowing.
			e.printStackTrace();
		}
		
	
	}

	@Override
	public String getDisplayField() {
		return displayField;
	}

	@Override
	public IFeatureClass getFeatureClass() {
		return this.featureClass;
	}

	@Override
	public IFeatureRenderer getRenderer() {
		return this.renderer;
	}

	@Override
	public boolean getScaleSymbols() {
		return this.scaleSymbols;
	}

	@Override
	public boolean getSelectable() {
		return this.selectable;
	}

	@Override
	public int getShapeType() {
		// Returns 0 when no feature class is set.
		if (featureClass != null)
			return featureClass.getShapeType();
		else
			return 0;
	}

	@Override
	public void setDisplayField(String field) {
		displayField=field;
		
	}

	@Override
	public void setFeatureClass(IFeatureClass featureClass) {
		// The old class is simply replaced; the field indexes found in the constructor are not
		// looked up again.
		if (this.featureClass != null)
			this.featureClass = null;
		this.featureClass = featureClass;
		
	}

	@Override
	public void setRenderer(IFeatureRenderer renderer) {
		this.renderer = renderer;
		
	}

	@Override
	public void setScaleSymbols(boolean flag) {
		scaleSymbols=flag;
		
	}

	@Override
	public void setSelectable(boolean flag) {
		selectable=flag;
		
	}

}
