/*
 * Stand-in for the old Baidu map SDK (com.baidu.mapapi, v1.x), written for this project so that
 * MainAisBAct runs: no Baidu service, key check or map tiles; only the members the app calls.
 */
package com.baidu.mapapi;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Overlay of items drawn with one marker. populate() reads the items from createItem; a tap on an
 * item's marker calls onTap(index).
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable marker;
	private final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.marker = defaultMarker;
	}

	/** Centres the marker's bounds on the item's point. */
	protected static Drawable boundCenter(Drawable marker) {
		int w = marker.getIntrinsicWidth();
		int h = marker.getIntrinsicHeight();
		marker.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
		return marker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++)
			items.add(createItem(i));
	}

	protected boolean onTap(int index) {
		return false;
	}

	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		Point tap = mapView.getProjection().toPixels(point, null);
		for (int i = items.size() - 1; i >= 0; i--) {
			Point p = mapView.getProjection().toPixels(items.get(i).getPoint(), null);
			Rect bounds = marker.copyBounds();
			bounds.offset(p.x, p.y);
			if (bounds.contains(tap.x, tap.y))
				return onTap(i);
		}
		return false;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		for (Item item : items) {
			Point p = mapView.getProjection().toPixels(item.getPoint(), null);
			canvas.save();
			canvas.translate(p.x, p.y);
			marker.draw(canvas);
			canvas.restore();
		}
	}
}
