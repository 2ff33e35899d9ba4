/*
 * Stand-in for the old Baidu map SDK (com.baidu.mapapi, v1.x), written for this project so that
 * MainAisBAct runs: no Baidu service, key check or map tiles; only the members the app calls.
 */
package com.baidu.mapapi;

import android.app.Application;

/** The SDK engine; the stand-in has no engine to start, so every call succeeds. */
public class BMapManager {
	public BMapManager(Application application) {
	}

	public boolean init(String key, MKGeneralListener listener) {
		return true;
	}

	public boolean start() {
		return true;
	}

	public boolean stop() {
		return true;
	}

	public void destroy() {
	}
}
