/* Stand-in for the Baidu location SDK (a device service, not rebuilt here): a position
 * reminder callback. The stand-in never raises reminders. */
package com.baidu.location;

public abstract class BDNotifyListener {
	public abstract void onNotify(BDLocation location, float distance);
}
