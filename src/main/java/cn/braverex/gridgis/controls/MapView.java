/*
 * Hosts a MapControl on a SurfaceView and forwards drawing, key-up and touch input to it. The
 * control is created on the first size change. Drawing happens through onDraw, or by locking the
 * surface canvas in repaint and surfaceCreated. Subclasses can keep their own control by
 * overriding getMapControl and setMapControl.
 */
package cn.braverex.gridgis.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class MapView extends SurfaceView implements SurfaceHolder.Callback{
	private MapControl mapControl;
	private SurfaceHolder holder;
	public MapView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		setFocusableInTouchMode(true);
		requestFocusFromTouch();
		holder = getHolder();
		holder.addCallback(this); 
	}
	public MapControl getMapControl() {
		return mapControl;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mapControl != null) {
			mapControl.paint(canvas);
		}
	}	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (mapControl != null) {
			mapControl.keyPressed(keyCode);
		}
		return super.onKeyUp(keyCode, event);
	}
	/**
	 * Android passes the new width and height first, so ow and oh are the current size; an
	 * existing control is resized and refreshed only once it has a map.
	 */
	@Override
	protected void onSizeChanged(int ow, int oh, int nw, int nh) {
		// getMapControl, so that a subclass holding its own control gets no second one here.
		if (getMapControl() == null) {
			mapControl = new MapControl(this, ow, oh); 
		} else if (mapControl != null) {
			if (mapControl.getMap() != null) {
				mapControl.setSize(ow, oh);
				mapControl.refresh();
			}
		}
		super.onSizeChanged(ow, oh, nw, nh);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		event.getX();
		event.getY();
		int x, y, x2, y2; 
		// A single pointer is sent with -1 for the second coordinates; with two or more, the
		// pointer whose id is 0 is sent first so that the first finger stays primary.
		if(event.getPointerCount() == 1){
			x = (int) event.getX(0);
			y = (int) event.getY(0);
			x2 = -1;
			y2 = -1;
		}else{
			if(event.getPointerId(0) == 0){
				x = (int) event.getX(0);
				y = (int) event.getY(0);
				x2 = (int) event.getX(1);
				y2 = (int) event.getY(1);
			}else{
				x = (int) event.getX(1);
				y = (int) event.getY(1);
				x2 = (int) event.getX(0);
				y2 = (int) event.getY(0);
			}
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mapControl.pointerPressed(x, y, x2, y2);
			// Returning true on ACTION_DOWN makes Android deliver the following move and up events
			// to this view.
			return true;
		case MotionEvent.ACTION_MOVE:
		    mapControl.pointerDragged(x, y, x2, y2);
			break;
		case MotionEvent.ACTION_UP:
		    mapControl.pointerReleased(x, y, x2, y2);
			break;
		}
		return super.onTouchEvent(event);
	}
	
	
	/**
	 * Draws synchronously onto the surface; lockCanvas returns null when the surface is not ready,
	 * and the canvas is posted only if one was obtained.
	 */
	public void repaint() {
		Canvas c = null;
		try {
			c = holder.lockCanvas();
			if (c != null) {
				onDraw(c);
			}
		} finally {
			if (c != null) {
				holder.unlockCanvasAndPost(c);
			}
		}		
	}

	public void setMapControl(MapControl mapControl) {
		this.mapControl = mapControl;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	public void surfaceCreated(SurfaceHolder holder) {
		Canvas c = null;
		try {
			c = this.holder.lockCanvas();
			if (c != null) {
				onDraw(c);
			}
		} finally {
			if (c != null) {
				this.holder.unlockCanvasAndPost(c);
			}
		}		
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}


}
