/* Stand-in for the Baidu map SDK (a renderer, not rebuilt here): draws each item's marker at its point; a tap reaches the nearest item within the
 * marker's reach through onTap(int). */
package com.baidu.mapapi;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private static final int TAP_REACH = 48;
	private final Drawable marker;
	private final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		marker = defaultMarker;
	}

	protected static Drawable boundCenterBottom(Drawable d) {
		int w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
		d.setBounds(-w / 2, -h, w - w / 2, 0);
		return d;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++)
			items.add(createItem(i));
	}

	public final Item getItem(int i) {
		return items.get(i);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Point p = new Point();
		for (Item item : items) {
			mapView.getProjection().toPixels(item.getPoint(), p);
			canvas.save();
			canvas.translate(p.x, p.y);
			marker.draw(canvas);
			canvas.restore();
		}
	}

	protected boolean onTap(int index) {
		return false;
	}

	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		Projection proj = mapView.getProjection();
		Point tap = proj.toPixels(point, null);
		Point p = new Point();
		int best = -1;
		long bestDist = (long) TAP_REACH * TAP_REACH;
		for (int i = 0; i < items.size(); i++) {
			proj.toPixels(items.get(i).getPoint(), p);
			long dx = p.x - tap.x, dy = p.y - tap.y;
			if (dx * dx + dy * dy <= bestDist) {
				bestDist = dx * dx + dy * dy;
				best = i;
			}
		}
		return best != -1 && onTap(best);
	}
}
