/* Stand-in for the Baidu map SDK (a renderer, not rebuilt here): the map engine. Its key is
 * checked by the maker's licence server, which can't be had: init always refuses the key, as
 * that server would refuse a placeholder; the map still draws. start, stop and destroy do
 * nothing. */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	private final MKLocationManager locationManager = new MKLocationManager();

	public BMapManager(Context context) {
	}

	public boolean init(String key, MKGeneralListener listener) {
		return false;
	}

	public boolean start() {
		return true;
	}

	public boolean stop() {
		return true;
	}

	public void destroy() {
	}

	public MKLocationManager getLocationManager() {
		return locationManager;
	}
}
