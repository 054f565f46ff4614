/* Stand-in for the Baidu map SDK (a renderer, not rebuilt here): told after the map moved or zoomed. */
package com.baidu.mapapi;

public interface MKMapViewListener {
	void onMapMoveFinish();
}
