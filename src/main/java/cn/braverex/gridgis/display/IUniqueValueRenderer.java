package cn.braverex.gridgis.display;

/**
 * A renderer choosing the symbol by the text of one field.
 */
public interface IUniqueValueRenderer extends IFeatureRenderer
{
	String getDescription();

	void setDescription(String description);

	String getLabel();

	void setLabel(String label);

	ISymbol getSymbol(int index);

	int getSymbolCount();

	void setFieldIndex(int fieldIndex);

	void setSymbol(int index, ISymbol symbol);

	void setSymbol(String key, ISymbol symbol);
}
