/* Stand-in for the Baidu map SDK (a renderer, not rebuilt here): what BMapManager.getLocationManager() returns; it records the reminder interval. */
package com.baidu.mapapi;

public class MKLocationManager {
	int notifyInterval, notifyCount;

	public boolean setNotifyInternal(int interval, int count) {
		notifyInterval = interval;
		notifyCount = count;
		return true;
	}
}
