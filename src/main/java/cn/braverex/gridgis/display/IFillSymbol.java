package cn.braverex.gridgis.display;

/**
 * An area symbol; a colour of -1 means no fill.
 */
public interface IFillSymbol extends ISymbol
{
	int getColor();

	ILineSymbol getOutline();

	void setColor(int color);

	void setColor(int red, int green, int blue);
}
