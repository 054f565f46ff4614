/*
 * Checks the home screen once the sync has run: the ad and news flippers, the buttons that start
 * other screens, the exit dialog, and changing the city. home() runs the sync through Tess and
 * builds HomeActivity from the launcher's started intent; each later start is read back with
 * Tess.next or started(). The city test edits the server fixture, the database and the city_item
 * preference, and only then builds a fresh home screen, which is why these steps come first.
 */
package alliance.museum.brisc.net.cn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import alliance.museum.brisc.net.cn.R;
import alliance.museum.brisc.net.cn.Tess;
import alliance.museum.brisc.net.cn.common.DbHelper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** J3: the home screen after the sync. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en")
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real decoding: a missing picture gives no bitmap
public class HomeTest {
	@Rule
	public Tess tess = new Tess();

	/**
	 * Waits until file 4s is on disk under GetURL.SDCARD before building. With native decoding, a
	 * picture that has not arrived yet would give no bitmap.
	 */
	static HomeActivity home() {
		AllianceActivity a = Tess.sync();
		Tess.waitFor(() -> new java.io.File(alliance.museum.brisc.net.cn.common.GetURL.SDCARD, "4s").exists());
		return Robolectric.buildActivity(HomeActivity.class, Tess.next(a)).setup().get();
	}

	/**
	 * Gives the short class name of the next started intent, or null when there is none.
	 */
	private static String started(HomeActivity h) {
		Intent i = Tess.next(h);
		return i == null ? null : i.getComponent().getShortClassName();
	}

	/**
	 * Sends one touch event of the given action; the panorama button needs its down and up sent as
	 * separate events.
	 */
	private static void touch(View v, int action) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 1, 1, 0));
	}

	@Test
	public void flippersButtonsAndBackWork() {
		HomeActivity h = home();
		ViewFlipper ads = h.findViewById(R.id.flipperPic);
		// Three ads: the first belongs to no museum and opens the about screen, the second opens
		// museum 1.
		assertEquals(3, ads.getChildCount());
		ads.performClick(); // the ad of no museum
		assertEquals(".ui.AboutActivity", started(h));
		ads.showNext();
		ads.performClick();
		Intent museum = Tess.next(h);
		assertEquals(".ui.MuseumInfoActivity", museum.getComponent().getShortClassName());
		assertEquals("1", museum.getStringExtra("id"));

		ViewFlipper news = h.findViewById(R.id.flipperScroll);
		assertEquals(2, news.getChildCount());
		// The title is the second child of the first row on the first news page.
		View title = ((ViewGroup) ((ViewGroup) news.getChildAt(0)).getChildAt(0)).getChildAt(1);
		title.performClick();
		Intent message = Tess.next(h);
		assertEquals(".ui.MessageActivity", message.getComponent().getShortClassName());
		assertEquals("Bronze ware exhibition opens", message.getStringExtra("title"));

		h.findViewById(R.id.browseBtn).performClick();
		Intent browse = Tess.next(h);
		assertEquals(".ui.BrowseActivity", browse.getComponent().getShortClassName());
		// The browse intent carries the current city's id.
		assertEquals("1", browse.getStringExtra("cityid"));
		h.findViewById(R.id.recommendBtn).performClick();
		assertEquals(".ui.RecommendActivity", started(h));
		View panorama = h.findViewById(R.id.panoramaBtn);
		// The panorama button responds to the touch pair, not to performClick.
		touch(panorama, MotionEvent.ACTION_DOWN);
		touch(panorama, MotionEvent.ACTION_UP);
		assertEquals(".ui.PanoramaListActivity", started(h));

		// Back asks before leaving. The positive button finishes the activity, which the test
		// polls for before asserting.
		h.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to exit?", shadowOf(exit).getMessage().toString());
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Tess.waitFor(h::isFinishing, 2000);
		assertTrue(h.isFinishing());
	}

	@Test
	@Config(qualifiers = "en-ldpi")
	public void onALowDensityScreenTheButtonTextKeepsItsSize() {
		HomeActivity h = home();
		// On ldpi, 27 px within a 1 px tolerance shows the text size is not scaled down with the
		// density.
		assertEquals(27, ((TextView) h.findViewById(R.id.browseBtn)).getTextSize(), 1); // 27 px
	}

	@Test
	public void aCityWhoseIdIsNotItsPlaceInTheListShowsItsOwnAdsAndNews() {
		// Beijing's id is 2 but it is first in the city list, so its ads and news must be found by
		// id and not by position.
		AllianceActivity.strCity = "Beijing"; // id 2, the only city on the device
		HomeActivity h = Robolectric.buildActivity(HomeActivity.class, Tess.next(Tess.sync())).setup().get();
		assertEquals(2, ((ViewFlipper) h.findViewById(R.id.flipperPic)).getChildCount());
		ViewFlipper news = h.findViewById(R.id.flipperScroll);
		assertEquals(1, news.getChildCount());
		View title = ((ViewGroup) ((ViewGroup) news.getChildAt(0)).getChildAt(0)).getChildAt(1);
		assertEquals("Temple fair ahead", ((TextView) title).getText().toString());
	}

	@Test
	public void choosingACityResyncsItsMuseumsAndRebuildsTheFlippers() throws Exception {
		HomeActivity h0 = home();
		JSONObject data = tess.json();
		// After the resync, the test expects museum 6's stored phone1 to be empty, so a field
		// missing from the server overwrites the old value.
		data.getJSONArray("museum").getJSONObject(5).remove("phone1"); // museum 5's row before has one
		tess.write(data);
		SQLiteDatabase db = new DbHelper(h0).getWritableDatabase();
		db.execSQL("insert into city values (3, '', '')"); // no name: not among the choices
		db.execSQL("insert into city values (2, '北京', 'Beijing')");
		db.execSQL("insert into district values (3, 2, '东城区', 'Dongcheng')");
		// The fallback must still show Shanghai as the city.
		PreferenceManager.getDefaultSharedPreferences(h0).edit().putInt("city_item", 2).commit(); // past the end
		// An empty intent leaves the screen only the stored preferences and the database to work
		// from.
		HomeActivity h = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();

		TextView city = h.findViewById(R.id.tvCity);
		assertEquals("Shanghai", city.getText().toString());
		city.performClick();
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the choice list is Beijing.
		shadowOf(choice).clickOnItem(1);
		assertEquals("Beijing", city.getText().toString());
		// Both the stored museums and the cleared news flipper arrive after the choice, so the
		// test waits for both.
		Tess.waitFor(() -> DatabaseUtils.queryNumEntries(db, "museum", "districtid = 3") == 2
				&& ((ViewFlipper) h.findViewById(R.id.flipperScroll)).getChildCount() == 0);
		assertEquals(2, DatabaseUtils.queryNumEntries(db, "museum", "districtid = 3"));
		assertEquals(1, DatabaseUtils.queryNumEntries(db, "image", "museumid = 5 and type = 'ad'"));
		assertEquals("", DatabaseUtils.stringForQuery(db, "select phone1 from museum where museumid = 6", null));
		// The choice writes one log row with module Beijing.
		assertEquals(1, DatabaseUtils.queryNumEntries(db, "log", "module = 'Beijing'"));
		// of Beijing's two ads only the one of no museum is on the card, and it has no news
		assertEquals(1, ((ViewFlipper) h.findViewById(R.id.flipperPic)).getChildCount());
		assertEquals(1, ((ViewGroup) h.findViewById(R.id.llLogo)).getChildCount());
		h.findViewById(R.id.browseBtn).performClick();
		// The browse intent now carries Beijing's city id.
		assertEquals("2", Tess.next(h).getStringExtra("cityid"));
	}
}
