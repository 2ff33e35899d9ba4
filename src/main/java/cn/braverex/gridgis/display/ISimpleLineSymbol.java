package cn.braverex.gridgis.display;

/**
 * A styled line (0 road, 1 railway, 2 dash-dot, 3 dash) with a second colour.
 */
public interface ISimpleLineSymbol extends ILineSymbol
{
	byte getStyle();

	int getColor2();

	void setColor2(int red, int green, int blue);
}
