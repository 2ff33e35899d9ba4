/*
 * Draws each feature with a picture marker chosen by a string attribute, rotated by a numeric
 * angle attribute and optionally scaled against a reference zoom. draw works out the scale rate
 * once per call. It then asks getSymbolByFeature for each feature, which loads attributes on
 * demand, looks the value up in the symbol table, and writes the angle and rate into the chosen
 * marker. Markers are shared between features, so this state is overwritten on every lookup, and
 * each symbol must be drawn before the next one is fetched.
 */
package cn.braverex.gridgis.display;

import cn.braverex.gridgis.geodatabase.IFeature;
import cn.braverex.gridgis.geodatabase.IFeatureClass;
import cn.braverex.gridgis.shapefile.ShapefileLayer;

import java.util.Hashtable;

public class PictureUniqueValueRenderer extends FeatureRenderer implements IUniqueValueRenderer {

	private int angleFieldIndex;
	private int rotationMode;
	private ShapefileLayer layer;
	private PictureMarkerSymbol defaultSymbol;
	private float standardZoom;
	private float currentRate;
	private int symbolFieldIndex;
	/**
	 * Keys are attribute value strings; integer indexes are stored under their decimal text, so
	 * setSymbol(5, s) matches a feature whose field holds "5".
	 */
	private Hashtable symbols;
	public PictureUniqueValueRenderer(int rotationMode,int angleFieldIndex,PictureMarkerSymbol defaultSymbol,ShapefileLayer layer)
	{
		this.rotationMode = rotationMode;
		this.angleFieldIndex = angleFieldIndex;
		this.layer = layer;
		this.defaultSymbol = defaultSymbol;
		symbols = new Hashtable();
		standardZoom = 0.0f;
		currentRate = 0.0f;
		symbolFieldIndex = -1;
	}
	public void draw(IFeatureClass featureClass, IDisplay display) {
		if (featureClass == null)
		{
			return;
		}
		// A standard zoom of 0 turns scaling off; otherwise standard zoom 2 at display zoom 4, for
		// example, gives rate 0.5.
		if(standardZoom != 0.0f)
			currentRate = standardZoom/display.getDisplayTransformation().getZoom();
		int count = featureClass.getFeatureCount();
		IFeature feature=null;
		ISymbol symbol = null;
		for (int i = 0; i < count; i++) {
			feature = featureClass.getFeature(i);
			symbol = this.getSymbolByFeature(feature);
			if (symbol != null)
				symbol.draw(display, feature.getShape());
		}
	}
	public String getDescription() {
		return null;
	}
	public String getLabel() {
		return null;
	}
	public ISymbol getSymbol(int index) {
		String strID = String.format("%d", index);
		return (ISymbol)symbols.get(strID);
	}
	public ISymbol getSymbolByFeature(IFeature feature) {
		if(feature == null)
			return this.defaultSymbol;
		String[] values = feature.getValues();
		if (values == null)
		{
			layer.loadFeatureAttribute(feature);
			values = feature.getValues();
		}
		
		float fangle = 0.0f;
		// A null or empty angle is written back as "0" into the feature's own values array, and an
		// unparseable angle leaves fangle at 0.
		if (values[angleFieldIndex] == null || values[angleFieldIndex].equalsIgnoreCase(""))
		{
			values[angleFieldIndex] = "0";
		}
		try
		{
			fangle = Float.parseFloat(values[angleFieldIndex]);
		}
		catch (NumberFormatException e)
		{
		}
		PictureMarkerSymbol symbol = this.defaultSymbol;
	    if(symbolFieldIndex != -1)
	    {
	    	// Empty symbol values likewise become "0" in the feature and look up key "0"; a key
	    	// with no match falls back to the default marker.
	    	if (values[symbolFieldIndex] == null || values[symbolFieldIndex].equalsIgnoreCase(""))
	    	{
	    		values[symbolFieldIndex] = "0";
	    	}
	    	symbol = (PictureMarkerSymbol)symbols.get(values[symbolFieldIndex]);
	    	if(symbol == null)symbol = this.defaultSymbol;
	    }
	    if(this.standardZoom != 0.0f)
	    	symbol.setRate(currentRate);
		// Only mode 0 applies the angle; any other mode returns null, and draw then skips the
		// feature.
		switch(this.rotationMode)
		{
		case 0:
			symbol.setAngle(fangle);
			break;
		default:
			symbol = null;
			break;
		}
		
		return symbol;
	}
	public int getSymbolCount() {
		return symbols.size();
	}
	public void setDescription(String description) {
		
	}
	public void setFieldIndex(int fieldIndex) {
		this.symbolFieldIndex = fieldIndex;		
	}
	public void setLabel(String label) {
		
	}
	public void setStandardZoom(float zoom)
	{
		this.standardZoom = zoom;
	}
	/**
	 * Symbols that are not PictureMarkerSymbol instances are ignored without notice.
	 */
	public void setSymbol(int index, ISymbol symbol) {
		if(symbol instanceof PictureMarkerSymbol)
		{
			String strID = String.format("%d", index);
			symbols.remove(strID);
			symbols.put(strID,(PictureMarkerSymbol)symbol);
		}
	}
	public void setSymbol(String key, ISymbol symbol) {
		if(symbol instanceof PictureMarkerSymbol)
		{
			symbols.remove(key);
			symbols.put(key, (PictureMarkerSymbol)symbol);
		}
	}

}
