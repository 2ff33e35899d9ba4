package cn.braverex.gridgis.controls;

import android.graphics.Canvas;

/**
 * An overlay the application draws over the map.
 */
public interface ICustomDraw
{
	void draw(Canvas canvas);
}
