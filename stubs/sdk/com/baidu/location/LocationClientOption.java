/* Stand-in for the Baidu location SDK (a device service, not rebuilt here): the request
 * settings. Only the scan span changes what the stand-in does. */
package com.baidu.location;

public class LocationClientOption {
	int scanSpan;

	public void setOpenGps(boolean open) {
	}

	public void setCoorType(String type) {
	}

	public void setServiceName(String name) {
	}

	public void setAddrType(String type) {
	}

	public void setScanSpan(int millis) {
		scanSpan = millis;
	}

	public void setPriority(int priority) {
	}

	public void setPoiNumber(int number) {
	}

	public void disableCache(boolean disable) {
	}
}
