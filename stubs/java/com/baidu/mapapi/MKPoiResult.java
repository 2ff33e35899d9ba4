/*
 * Stand-in for the old Baidu map SDK (com.baidu.mapapi, v1.x), written for this project so that
 * MainAisBAct runs: no Baidu service, key check or map tiles; only the members the app calls.
 */
package com.baidu.mapapi;

import java.util.ArrayList;

/** Places found by a search, or the cities that hold them. */
public class MKPoiResult {
	private final ArrayList<MKPoiInfo> pois = new ArrayList<MKPoiInfo>();
	private final ArrayList<MKCityListInfo> cities = new ArrayList<MKCityListInfo>();

	public int getCurrentNumPois() {
		return pois.size();
	}

	public ArrayList<MKPoiInfo> getAllPoi() {
		return pois;
	}

	public MKPoiInfo getPoi(int index) {
		return pois.get(index);
	}

	public int getCityListNum() {
		return cities.size();
	}

	public MKCityListInfo getCityListInfo(int index) {
		return cities.get(index);
	}
}
