/*
 * Defines what a map layer offers: drawing to a display, and getting and setting its name, scale
 * limits, validity and visibility.
 */
package cn.braverex.gridgis.mapLayer;

import cn.braverex.gridgis.display.IDisplay;

public interface ILayer 
{
	void draw(IDisplay display);

	float getMaximumScale();

	float getMinimumScale();

	String getName();

	boolean getValid();

	boolean getVisible();

	void setMaximumScale(float scale);

	void setMinimumScale(float scale);

	void setName(String name);

	void setValid(boolean valid);

	void setVisible(boolean visible);
}
