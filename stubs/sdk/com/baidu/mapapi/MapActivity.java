/* Stand-in for the Baidu map SDK (a renderer, not rebuilt here): the activity that hosts a MapView. */
package com.baidu.mapapi;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	public boolean initMapActivity(BMapManager manager) {
		return manager != null;
	}

	protected abstract boolean isRouteDisplayed();
}
