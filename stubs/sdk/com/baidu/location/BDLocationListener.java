/* Stand-in for the Baidu location SDK (a device service, not rebuilt here): the listener a
 * LocationClient hands its fixes to. */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
