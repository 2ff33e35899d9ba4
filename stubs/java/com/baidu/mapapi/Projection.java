/*
 * Stand-in for the old Baidu map SDK (com.baidu.mapapi, v1.x), written for this project so that
 * MainAisBAct runs: no Baidu service, key check or map tiles; only the members the app calls.
 */
package com.baidu.mapapi;

import android.graphics.Point;

/**
 * Screen pixels to degrees and back: linear around the map centre, 360/(256*2^zoom) degrees a
 * pixel on both axes, north up.
 */
public class Projection {
	/** Length of the equator in metres. */
	private static final double EQUATOR = 40075016.686;
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	private double degreesPerPixel() {
		return 360.0 / (256.0 * Math.pow(2, mapView.zoomLevel));
	}

	public GeoPoint fromPixels(int x, int y) {
		double e6 = degreesPerPixel() * 1E6;
		return new GeoPoint((int) Math.round(mapView.center.getLatitudeE6() - (y - mapView.getHeight() / 2.0) * e6),
				(int) Math.round(mapView.center.getLongitudeE6() + (x - mapView.getWidth() / 2.0) * e6));
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null)
			out = new Point();
		double e6 = degreesPerPixel() * 1E6;
		out.x = (int) Math.round(mapView.getWidth() / 2.0 + (in.getLongitudeE6() - mapView.center.getLongitudeE6()) / e6);
		out.y = (int) Math.round(mapView.getHeight() / 2.0 - (in.getLatitudeE6() - mapView.center.getLatitudeE6()) / e6);
		return out;
	}

	public float metersToEquatorPixels(float meters) {
		return (float) (meters / (EQUATOR / (256.0 * Math.pow(2, mapView.zoomLevel))));
	}
}
