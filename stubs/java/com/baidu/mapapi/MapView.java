/*
 * Stand-in for the old Baidu map SDK (com.baidu.mapapi, v1.x), written for this project so that
 * MainAisBAct runs: no Baidu service, key check or map tiles; only the members the app calls.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * The map: a plain View (no tiles) that draws its overlays, pans with a drag and passes touches
 * and taps to the overlays, topmost first.
 */
public class MapView extends View {
	static final int MIN_ZOOM = 3;
	static final int MAX_ZOOM = 18;

	GeoPoint center = new GeoPoint(0, 0);
	int zoomLevel = 12;
	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private float downX, downY, lastX, lastY;
	private boolean dragged;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFF4F1EA); // a plain light ground in place of the tiles
	}

	public void setBuiltInZoomControls(boolean on) {
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return new Projection(this);
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Overlay overlay : new ArrayList<Overlay>(overlays))
			overlay.draw(canvas, this, false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i).onTouchEvent(event, this))
				return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = event.getX();
			downY = lastY = event.getY();
			dragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(event.getX() - downX) > slop || Math.abs(event.getY() - downY) > slop)
				dragged = true;
			if (dragged) {
				// the point under the finger stays under it
				GeoPoint from = getProjection().fromPixels((int) lastX, (int) lastY);
				GeoPoint to = getProjection().fromPixels((int) event.getX(), (int) event.getY());
				center = new GeoPoint(center.getLatitudeE6() + from.getLatitudeE6() - to.getLatitudeE6(),
						center.getLongitudeE6() + from.getLongitudeE6() - to.getLongitudeE6());
				lastX = event.getX();
				lastY = event.getY();
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!dragged) {
				GeoPoint point = getProjection().fromPixels((int) event.getX(), (int) event.getY());
				for (int i = overlays.size() - 1; i >= 0; i--) {
					if (overlays.get(i).onTap(point, this))
						break;
				}
			}
			break;
		}
		return true;
	}
}
