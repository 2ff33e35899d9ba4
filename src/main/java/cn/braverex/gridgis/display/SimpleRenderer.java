/*
 * Renders every feature with one symbol. Line symbols that are not simple lines, drawn through a
 * transformation with no filter, are batched straight into the Display. Every other case goes to
 * FeatureRenderer's drawing.
 */
package cn.braverex.gridgis.display;

import cn.braverex.gridgis.geodatabase.IFeature;
import cn.braverex.gridgis.geodatabase.IFeatureClass;

public final class SimpleRenderer extends FeatureRenderer implements ISimpleRenderer {
	private String description;
	private String label;
	private ISymbol symbol;
	
	public SimpleRenderer(String description, String label, ISymbol symbol) {
		this.description = description;
		this.label = label;
		this.symbol = symbol;
	}
	
	public final void draw(IFeatureClass features, IDisplay display) 
	{
		if (symbol instanceof ILineSymbol) {
			
			// These casts assume the concrete DisplayTransformation and Display classes; any other
			// implementation throws ClassCastException.
			if (((DisplayTransformation)display.getDisplayTransformation()).getFilter()!=null) {
				super.draw(features,display);
			} else if (symbol instanceof ISimpleLineSymbol) {
				super.draw(features,display);
			} else {
				Display disp = (Display)display;
				if (features == null)  return; 

				int i = 0;
				int m = features.getFeatureCount();
				
				IFeature feature = null;
				
				// The symbol is applied once before batching, and the buffers are flushed only
				// after every feature has been queued.
				disp.applySymbol(symbol);
				// A zero angle uses the plain batch path; any rotation uses the rotated one.
				if (disp.getDisplayTransformation().getAngle()==0) {
					for (i = 0;i < m;i++) {
						feature = features.getFeature(i);
						disp.batchPolyline(feature.getShape(), (ILineSymbol)symbol);
					}
				}
				else {
					for (i = 0;i < m;i++) {
						feature = features.getFeature(i);
						disp.batchRotatedPolyline(feature.getShape(), (ILineSymbol)symbol);
					}
				}
				disp.flushBuffers();
			}
			
		} else {
			super.draw(features,display);
		}
		
	}
	public final String getDescription() {
		return description;
	}
	public final String getLabel() {
		return label;
	}
	public final ISymbol getSymbol() {
		return symbol;
	}
	/**
	 * Every feature gets the same symbol.
	 */
	public final ISymbol getSymbolByFeature(IFeature feature) {
		return symbol;
	}
	public final void setDescription(String description) {
		this.description = description;
	}
	public final void setLabel(String label) {
		this.label = label;
	}
	public final void setSymbol(ISymbol symbol) {
		this.symbol = symbol;
	}
}
