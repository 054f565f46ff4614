/*
 * Wraps the application object so callers measure distances without casting the context
 * themselves.
 */
package alliance.museum.brisc.net.cn.common;

import android.content.Context;

/**
 * Distances between two points, in metres, through the application's MyLocation.getDistance.
 */
public class Gps {
	private final MyLocation app;

	public Gps(Context context) {
		// The context's application must be a MyLocation, or this cast throws ClassCastException.
		app = (MyLocation) context.getApplicationContext();
	}

	public double distance(double lat, double lon, double lat2, double lon2) {
		return app.getDistance(lat, lon, lat2, lon2);
	}
}
