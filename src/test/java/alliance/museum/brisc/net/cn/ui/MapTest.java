/*
 * Checks the museums map: marker count, zoom and centre for the whole city, for one district and
 * for one category, and that a tap on a marker opens its museum. open() builds MapActivity2 from
 * an intent and returns its MapView, and markers() takes the first overlay as the marker layer.
 */
package alliance.museum.brisc.net.cn.ui;

import static org.junit.Assert.assertEquals;

import alliance.museum.brisc.net.cn.R;
import alliance.museum.brisc.net.cn.Tess;
import alliance.museum.brisc.net.cn.common.DbHelper;

import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J12: the city's museums on the map. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en")
public class MapTest {
	@Rule
	public Tess tess = new Tess();

	private static MapView open(Intent i) {
		MapActivity2 m = Robolectric.buildActivity(MapActivity2.class, i).setup().get();
		return m.findViewById(R.id.bmapView);
	}

	/**
	 * The marker layer is expected as overlay 0.
	 */
	private static ItemizedOverlay<?> markers(MapView v) {
		return (ItemizedOverlay<?>) v.getOverlays().get(0);
	}

	@Test
	public void theWholeCityInEnglishAndATapOnAMarkerOpensItsMuseum() {
		BrowseActivity b = BrowseTest.browse();
		// With museum 2's icon rows deleted, its marker must give an empty icon extra.
		new DbHelper(b).getWritableDatabase().execSQL("delete from image where type = 'icon' and museumid = 2");
		b.findViewById(R.id.map).performClick();
		MapView map = open(Tess.next(b));
		MapActivity2 activity = (MapActivity2) map.getContext();
		assertEquals(4, markers(map).size());
		// Zoom 10 for the whole city.
		assertEquals(10, map.getZoomLevel());
		// the centre is the middle of the museums' box
		assertEquals((int) ((31.24 + 31.1946) / 2 * 1e6), map.getMapCenter().getLatitudeE6());
		assertEquals((int) ((121.544 + 121.437) / 2 * 1e6), map.getMapCenter().getLongitudeE6());
		assertEquals("Xuhui Art Museum", markers(map).getItem(1).getTitle());

		// Projects marker 1 to screen pixels and taps there with a 3/-2 pixel drift between down
		// and up, which the tap must tolerate.
		Point p = map.getProjection().toPixels(markers(map).getItem(1).getPoint(), null);
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x + 3, p.y - 2, 0));
		Intent museum = Tess.next(activity);
		assertEquals(".ui.MuseumInfoActivity", museum.getComponent().getShortClassName());
		assertEquals("2", museum.getStringExtra("id"));
		assertEquals("", museum.getStringExtra("icon")); // not the icon of the museum before it
	}

	@Test
	public void aDistrictOrACategoryShowsOnlyItsMuseumsCloser() {
		// home() is only used for the synced data; the map intents below are built by hand.
		HomeTest.home();
		Intent district = new Intent().putExtra("cityid", "1").putExtra("language", "zh")
				.putExtra("districtid", "1").putExtra("categoryid", "");
		MapView map = open(district);
		assertEquals(2, markers(map).size());
		// A single district zooms closer, to 13.
		assertEquals(13, map.getZoomLevel());
		// Titles follow the intent's language extra.
		assertEquals("上海历史博物馆", markers(map).getItem(0).getTitle());

		Intent category = new Intent().putExtra("cityid", "1").putExtra("language", "en")
				.putExtra("districtid", "").putExtra("categoryid", "3");
		map = open(category);
		assertEquals(1, markers(map).size());
		// With one museum, the centre is that museum's point.
		assertEquals(new GeoPoint(31219000, 121544000).getLatitudeE6(), map.getMapCenter().getLatitudeE6());
	}
}
