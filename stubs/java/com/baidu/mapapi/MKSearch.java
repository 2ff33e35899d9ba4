/*
 * Stand-in for the old Baidu map SDK (com.baidu.mapapi, v1.x), written for this project so that
 * MainAisBAct runs: no Baidu service, key check or map tiles; only the members the app calls.
 */
package com.baidu.mapapi;

/** Place and route search. The stand-in has no search service: a search is refused (-1). */
public class MKSearch {
	public boolean init(BMapManager manager, MKSearchListener listener) {
		return true;
	}

	public int setTransitPolicy(int policy) {
		return 0;
	}

	public int transitSearch(String city, MKPlanNode start, MKPlanNode end) {
		return -1;
	}
}
