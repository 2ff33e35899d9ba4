package cn.braverex.gridgis.controls;

import android.graphics.Canvas;

/**
 * An overlay drawn in two passes: into the map cache, then on the screen.
 */
public interface ICustomDraw2
{
	void drawOnMapCache(Canvas canvas);

	void drawOnScreen(Canvas canvas);
}
