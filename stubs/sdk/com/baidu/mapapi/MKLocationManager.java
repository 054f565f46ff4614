/* Stand-in for the Baidu map SDK (a renderer, not rebuilt here): what BMapManager.getLocationManager() returns; it raises no reminders. */
package com.baidu.mapapi;

public class MKLocationManager {
	public boolean setNotifyInternal(int interval, int count) {
		return true;
	}
}
