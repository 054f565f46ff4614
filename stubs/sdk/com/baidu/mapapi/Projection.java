/* Stand-in for the Baidu map SDK (a renderer, not rebuilt here): a linear projection around the view's centre: 256 * 2^zoom pixels span 360 degrees. */
package com.baidu.mapapi;

import android.graphics.Point;

public class Projection {
	private final MapView view;

	Projection(MapView view) {
		this.view = view;
	}

	private double pixelsPerDegree() {
		return 256.0 * Math.pow(2, view.getZoomLevel()) / 360.0;
	}

	public Point toPixels(GeoPoint point, Point out) {
		if (out == null)
			out = new Point();
		GeoPoint c = view.getMapCenter();
		double ppd = pixelsPerDegree();
		out.x = (int) Math.round(view.getWidth() / 2.0
				+ (point.getLongitudeE6() - c.getLongitudeE6()) / 1e6 * ppd);
		out.y = (int) Math.round(view.getHeight() / 2.0
				- (point.getLatitudeE6() - c.getLatitudeE6()) / 1e6 * ppd);
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		GeoPoint c = view.getMapCenter();
		double ppd = pixelsPerDegree();
		double lon = c.getLongitudeE6() / 1e6 + (x - view.getWidth() / 2.0) / ppd;
		double lat = c.getLatitudeE6() / 1e6 - (y - view.getHeight() / 2.0) / ppd;
		return new GeoPoint((int) (lat * 1e6), (int) (lon * 1e6));
	}
}
