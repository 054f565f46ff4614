/* Stand-in for the Baidu map SDK (a renderer, not rebuilt here): the engine's error callbacks. */
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int error);

	void onGetPermissionState(int error);
}
