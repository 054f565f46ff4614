/*
 * Covers the panorama list and the panorama viewer. list() sends a raw touch down and up to home's
 * panorama button and builds the list activity from the intent that started. rows() forces the
 * ListView to create its children and joins each row's title and subtitle as "title / subtitle;".
 * The first test follows a row tap into the viewer and checks the downloaded files under
 * GetURL.SDCARD, the guide dialog and the sensor toggle. The second checks search filtering, the
 * language preference, row recycling and the empty-list notice. Native graphics mode lets decoded
 * bitmaps report their real size.
 */
package alliance.museum.brisc.net.cn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import alliance.museum.brisc.net.cn.R;
import alliance.museum.brisc.net.cn.Tess;
import alliance.museum.brisc.net.cn.common.DbHelper;
import alliance.museum.brisc.net.cn.common.GetURL;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** J13: the panorama list and the panorama itself. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PanoramaTest {
	@Rule
	public Tess tess = new Tess();

	private static PanoramaListActivity list() {
		HomeActivity h = HomeTest.home();
		View button = h.findViewById(R.id.panoramaBtn);
		long t = SystemClock.uptimeMillis();
		// The button gets real touch events rather than performClick, so its touch handling sees a
		// whole gesture; both events share one timestamp.
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		return Robolectric.buildActivity(PanoramaListActivity.class, Tess.next(h)).setup().get();
	}

	private static String rows(PanoramaListActivity p) {
		ListView list = p.findViewById(R.id.panorama_list);
		// Without populateItems the shadow ListView creates no child rows and getChildCount stays
		// zero.
		shadowOf(list).populateItems();
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++)
			out.append(((TextView) list.getChildAt(i).findViewById(R.id.titleList)).getText()).append(" / ")
					.append(((TextView) list.getChildAt(i).findViewById(R.id.subtitleList)).getText()).append(";");
		return out.toString();
	}

	@Test
	public void aTapDownloadsThePanoramaAndShowsItWithTheSensorToggle() {
		PanoramaListActivity p = list();
		// English rows carry no subtitle
		assertEquals("Shanghai History Museum / ;Shanghai Science Museum / ;", rows(p));
		// Thumbnails download in the background, so the test waits for the later file before
		// checking that the earlier one has content.
		Tess.waitFor(() -> new File(GetURL.SDCARD, "16s").exists());
		assertTrue(new File(GetURL.SDCARD, "15s").length() > 0);

		shadowOf((ListView) p.findViewById(R.id.panorama_list)).performItemClick(0);
		// The viewer starts only after the tapped panorama has been fetched, so the test polls
		// until some activity has been started.
		Tess.waitFor(() -> shadowOf(p).peekNextStartedActivity() != null);
		Intent open = Tess.next(p);
		assertEquals("15", open.getStringExtra("imageid"));
		// The full image is on the card by the time the viewer is launched, stored under the id
		// passed as "imageid".
		assertTrue(new File(GetURL.SDCARD, "15").length() > 0);

		PanoramaActivity pano = Robolectric.buildActivity(PanoramaActivity.class, open).setup().get();
		ViewGroup content = pano.findViewById(android.R.id.content);
		// The viewer's first content child is the image view, and it holds a decoded bitmap, not a
		// placeholder drawable.
		ImageView shown = (ImageView) content.getChildAt(0);
		assertEquals(128, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
		AlertDialog guide = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(guide.isShowing());
		// Sensor rotation starts on. The first tb click turns both the accelerometer and rotation
		// off, and the second turns rotation back on.
		assertTrue(pano.isAccelerometerEnabled());
		pano.findViewById(R.id.tb).performClick();
		assertFalse(pano.isAccelerometerEnabled());
		assertFalse(pano.isSensorialRotationRunning());
		pano.findViewById(R.id.tb).performClick();
		assertTrue(pano.isSensorialRotationRunning());

		// Clearing the recorded dialogs means any dialog seen next must come from the second
		// launch. None appears, so the guide's shown-once state outlives the first viewer.
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(PanoramaActivity.class, open).setup();
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog()); // the guide shows once
	}

	private static String notice(PanoramaListActivity p) {
		TextView tv = p.findViewById(R.id.tv);
		// A hidden notice counts as empty, because the view keeps its text while it is gone.
		return tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : "";
	}

	@Test
	public void searchFollowsTheLanguageAndTheNoticeShowsForAnEmptyListOnly() {
		PanoramaListActivity p = list();
		((EditText) p.findViewById(R.id.search_edit)).setText("science");
		assertEquals("Shanghai Science Museum / ;", rows(p));
		assertEquals("", notice(p));
		((EditText) p.findViewById(R.id.search_edit)).setText("nothing");
		assertEquals("", rows(p));
		assertEquals("No panoramas yet", notice(p));

		// The language is read when a list activity is built, so p keeps its English rows and only
		// the next instance switches.
		PreferenceManager.getDefaultSharedPreferences(p).edit().putString("language", "zh").commit();
		// Blanking this panorama's title gives one row an empty subtitle, which the recycling
		// check below depends on.
		new DbHelper(p).getWritableDatabase().execSQL("update panorama set title = '' where panoramaid = 2");
		PanoramaListActivity zh = Robolectric.buildActivity(PanoramaListActivity.class, p.getIntent()).setup().get();
		ListView zhList = zh.findViewById(R.id.panorama_list);
		View row = zhList.getAdapter().getView(1, null, zhList); // the science museum's, no subtitle
		zhList.getAdapter().getView(0, row, zhList); // recycled for the history museum's
		// Re-binding a row that had hidden its subtitle must show it again, or recycled rows would
		// keep the hidden state.
		assertEquals(View.VISIBLE, row.findViewById(R.id.subtitleList).getVisibility());
		((EditText) zh.findViewById(R.id.search_edit)).setText("历史");
		assertEquals("上海历史博物馆 / 青铜馆全景;", rows(zh));
		assertEquals("", notice(zh));

		// A city id with no panoramas yields an empty list, so the notice shows, in the language
		// set above.
		PanoramaListActivity none = Robolectric.buildActivity(PanoramaListActivity.class,
				new Intent().putExtra("cityid", "2")).setup().get();
		assertEquals("暂无全景", notice(none));
	}
}
