/* Stand-in for the Baidu map SDK (a renderer, not rebuilt here): moves and zooms its MapView. */
package com.baidu.mapapi;

public class MapController {
	private final MapView view;

	MapController(MapView view) {
		this.view = view;
	}

	public int setZoom(int zoom) {
		view.zoom = Math.max(3, Math.min(19, zoom));
		view.moved();
		return view.zoom;
	}

	public void setCenter(GeoPoint point) {
		view.center = point;
		view.moved();
	}
}
