/*
 * Single-touch variant of MapView that keeps its MapControl in its own field. Because
 * getMapControl is overridden, the base onSizeChanged sees this control and creates none. The base
 * field therefore stays null, and the base drawing and key code skip it.
 */
package cn.braverex.gridgis.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class MapView15 extends MapView {
	private MapControl mapControl2;

	public MapView15(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		setFocusableInTouchMode(true);
		requestFocusFromTouch();
	}

	@Override
	public MapControl getMapControl() {
		return mapControl2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mapControl2 != null) {
			mapControl2.paint(canvas);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (mapControl2 != null) {
			mapControl2.keyPressed(keyCode);
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onSizeChanged(int ow, int oh, int nw, int nh) {
		// Created once, on the first size change; later size changes neither resize nor refresh it
		// here.
		if (mapControl2 == null) {
			mapControl2 = new MapControl(this, ow, oh);
		}
		super.onSizeChanged(ow, oh, nw, nh);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the primary pointer is read, and -1 is always passed for the second pointer.
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mapControl2.pointerPressed(x, y, -1, -1);
			return true;
		case MotionEvent.ACTION_MOVE:
			mapControl2.pointerDragged(x, y, -1, -1);
			return true;
		case MotionEvent.ACTION_UP:
			mapControl2.pointerReleased(x, y, -1, -1);
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void setMapControl(MapControl mapControl) {
		mapControl2 = mapControl;
	}

}
