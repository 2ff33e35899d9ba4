package cn.braverex.gridgis.display;

import cn.braverex.gridgis.geometry.IGeometry;

/**
 * Draws a geometry on a display.
 */
public interface ISymbol
{
	void draw(IDisplay display, IGeometry geometry);
}
