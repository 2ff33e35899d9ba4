package cn.braverex.gridgis.display;

/**
 * A point symbol: size in pixels, angle in degrees, offsets in pixels.
 */
public interface IMarkerSymbol extends ISymbol
{
	float getSize();

	float getAngle();

	float getXOffset();

	float getYOffset();

	int getColor();

	void setColor(int color);

	void setColor(int red, int green, int blue);
}
