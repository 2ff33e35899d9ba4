/*
 * Chooses a symbol for each feature from the string in one attribute field. The default symbol is
 * used when no field is set or no key matches. Attributes are loaded through the layer on first
 * lookup. Symbols are registered under string keys, and integer indexes under their decimal text.
 */
package cn.braverex.gridgis.display;

import cn.braverex.gridgis.geodatabase.IFeature;
import cn.braverex.gridgis.shapefile.ShapefileLayer;

import java.util.Hashtable;

public class UniqueValueRenderer extends FeatureRenderer implements IUniqueValueRenderer {
	private String description;
	private String label;
	private ISymbol defaultSymbol;
	private ShapefileLayer layer;
	private Hashtable symbols;
	private int fieldIndex;

	public UniqueValueRenderer(ISymbol defaultSymbol,ShapefileLayer layer)
	{
		symbols = new Hashtable();
		// -1 means no field is set, so every feature gets the default symbol.
		fieldIndex = -1;
		this.defaultSymbol = defaultSymbol;
		this.layer = layer;
	}
	
	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public ISymbol getSymbol(int index) {
		String strID = String.format("%d", index);
		return (ISymbol)symbols.get(strID);
	}

	@Override
	public ISymbol getSymbolByFeature(IFeature feature) {
		if(feature == null)
			return this.defaultSymbol;
		String[] values = feature.getValues();
		if (values == null)
		{
			layer.loadFeatureAttribute(feature);
			values = feature.getValues();
		}
		ISymbol symbol = this.defaultSymbol;
	    if(fieldIndex != -1)
	    {
	    	// A null or empty value is written back as "0" into the feature's values array, so it
	    	// matches the symbol registered under key "0" or index 0.
	    	if (values[fieldIndex] == null || values[fieldIndex].equalsIgnoreCase(""))
	    	{
	    		values[fieldIndex] = "0";
	    	}
	    	symbol = (ISymbol)symbols.get(values[fieldIndex]);
	    	if(symbol == null)symbol = this.defaultSymbol;
	    }
		
		return symbol;
	}

	@Override
	public int getSymbolCount() {
		return symbols.size();
	}

	@Override
	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public void setFieldIndex(int fieldIndex)
	{
		this.fieldIndex = fieldIndex;
	}

	@Override
	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public void setSymbol(int index, ISymbol symbol) {
		// Null symbols are skipped, since Hashtable would reject a null value.
		if(symbol == null)return;
		String strID = String.format("%d", index);
		symbols.remove(strID);
		symbols.put(strID,symbol);
		
	}

	@Override
	public void setSymbol(String key, ISymbol symbol) {
		if(symbol == null)return;
		// A null key throws NullPointerException from Hashtable.
		symbols.remove(key);
		symbols.put(key, symbol);
	}

}
