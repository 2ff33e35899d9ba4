/*
 * Stand-in for the old Baidu map SDK (com.baidu.mapapi, v1.x), written for this project so that
 * MainAisBAct runs: no Baidu service, key check or map tiles; only the members the app calls.
 */
package com.baidu.mapapi;

import android.os.Bundle;

/**
 * WGS84 to map coordinates. The stand-in map has no Baidu tiles: WGS84 is its own frame, so the
 * point comes back unchanged.
 */
public class CoordinateConvert {
	public static Bundle fromWgs84ToBaidu(GeoPoint point) {
		Bundle bundle = new Bundle();
		bundle.putInt("latE6", point.getLatitudeE6());
		bundle.putInt("lonE6", point.getLongitudeE6());
		return bundle;
	}

	public static GeoPoint bundleDecode(Bundle bundle) {
		return new GeoPoint(bundle.getInt("latE6"), bundle.getInt("lonE6"));
	}
}
