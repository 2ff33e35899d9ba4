/*
 * Stand-in for the old Baidu map SDK (com.baidu.mapapi, v1.x), written for this project so that
 * MainAisBAct runs: no Baidu service, key check or map tiles; only the members the app calls.
 */
package com.baidu.mapapi;

/** Moves and zooms its MapView. */
public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.center = point;
		mapView.invalidate();
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public int setZoom(int zoomLevel) {
		mapView.zoomLevel = Math.max(MapView.MIN_ZOOM, Math.min(MapView.MAX_ZOOM, zoomLevel));
		mapView.invalidate();
		return mapView.zoomLevel;
	}
}
