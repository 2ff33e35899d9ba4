/*
 * A line symbol with a width and a colour, also settable as RGB.
 */
package cn.braverex.gridgis.display;

public interface ILineSymbol extends ISymbol
{
	float getWidth();

	int getColor();

	void setColor(int color);

	void setColor(int red, int green, int blue);
}
