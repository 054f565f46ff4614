/* Stand-in for the Baidu map SDK (a renderer, not rebuilt here): a plain View that draws its overlays with a linear projection around its centre and
 * zoom, no tiles, and hands a tap to the overlays as a GeoPoint. */
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	int zoom = 12;
	GeoPoint center = new GeoPoint(0, 0);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection(this);
	private MKMapViewListener listener;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public Projection getProjection() {
		return projection;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public int getZoomLevel() {
		return zoom;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public void setDrawOverlayWhenZooming(boolean draw) {
	}

	public void regMapViewListener(BMapManager manager, MKMapViewListener listener) {
		this.listener = listener;
	}

	void moved() {
		invalidate();
		if (listener != null)
			listener.onMapMoveFinish();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xE8, 0xE4, 0xD8));
		for (Overlay o : new ArrayList<Overlay>(overlays))
			o.draw(canvas, this, false);
	}

	/**
	 * Only a lift counts, as a tap, and every event is consumed, so drags and pinches never pan or
	 * zoom this map, unlike a real MapView.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			GeoPoint p = projection.fromPixels((int) event.getX(), (int) event.getY());
			for (int i = overlays.size() - 1; i >= 0; i--)
				if (overlays.get(i).onTap(p, this))
					return true;
		}
		return true;
	}
}
