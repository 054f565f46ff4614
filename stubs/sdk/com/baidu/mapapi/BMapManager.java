/* Stand-in for the Baidu map SDK (a renderer, not rebuilt here): the map engine. init accepts any key, as there is no engine to license; start and stop
 * mark whether the engine runs. */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	private final MKLocationManager locationManager = new MKLocationManager();
	private boolean running;

	public BMapManager(Context context) {
	}

	public boolean init(String key, MKGeneralListener listener) {
		return true;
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
