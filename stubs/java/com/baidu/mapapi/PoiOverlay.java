/*
 * Stand-in for the old Baidu map SDK (com.baidu.mapapi, v1.x), written for this project so that
 * MainAisBAct runs: no Baidu service, key check or map tiles; only the members the app calls.
 */
package com.baidu.mapapi;

import android.app.Activity;

import java.util.ArrayList;

/** Marks the places of a search on the map (searches find nothing here, so it draws nothing). */
public class PoiOverlay extends Overlay {
	public PoiOverlay(Activity activity, MapView mapView) {
	}

	public void setData(ArrayList<MKPoiInfo> pois) {
	}
}
