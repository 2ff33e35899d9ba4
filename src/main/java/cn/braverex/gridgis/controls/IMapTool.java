package cn.braverex.gridgis.controls;

import android.graphics.Canvas;

/**
 * A tool acting on the map. Pointer positions are in pixels; x2 and y2 are the second finger, or
 * -1 when there is none.
 */
public interface IMapTool
{
	/** The D-pad centre key or a finished gesture. */
	void action();

	/** Draws the tool's own marks over the map. */
	void draw(Canvas canvas);

	/** Returns whether the map may handle the key as well. */
	boolean keyPressed(int keyCode);

	void pointerPressed(int x, int y, int x2, int y2);

	void pointerDragged(int x, int y, int x2, int y2);

	void pointerReleased(int x, int y, int x2, int y2);
}
