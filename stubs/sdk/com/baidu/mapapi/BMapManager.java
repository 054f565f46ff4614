/* Stand-in for the Baidu map SDK (a renderer, not rebuilt here): the map engine. Its key is
 * checked by the maker's licence server, which can't be had: init always refuses the key, as
 * that server would refuse a placeholder; the map still draws. start and stop mark whether the
 * engine runs. */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	private final MKLocationManager locationManager = new MKLocationManager();
	private boolean running;

	public BMapManager(Context context) {
	}

	public boolean init(String key, MKGeneralListener listener) {
		return false;
	}

	public boolean start() {
		running = true;
		return true;
	}

	public boolean stop() {
		running = false;
		return true;
	}

	public boolean isRunning() {
		return running;
	}

	public void destroy() {
		running = false;
	}

	public MKLocationManager getLocationManager() {
		return locationManager;
	}
}
