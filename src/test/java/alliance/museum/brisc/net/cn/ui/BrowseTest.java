/*
 * Drives the browse screen as a user reaches it: browse() builds a synced home screen, clicks its
 * browse button and builds BrowseActivity from the intent that click started. Tabs are switched
 * with tap(), which sends a real down/up touch pair instead of performClick. List contents are
 * read back with rows() after the ListView is laid out. Several tests change the database that
 * DbHelper opens and then build a fresh BrowseActivity from the same intent, so the changed rows
 * are read when that activity is created.
 */
package alliance.museum.brisc.net.cn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import alliance.museum.brisc.net.cn.R;
import alliance.museum.brisc.net.cn.Tess;
import alliance.museum.brisc.net.cn.common.DbHelper;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** J6: browsing the city's museums. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en")
public class BrowseTest {
	@Rule
	public Tess tess = new Tess();

	/**
	 * Sends ACTION_DOWN and then ACTION_UP 50 ms later at (1,1), with both sharing one down time
	 * as a single gesture. The tab buttons react to this touch pair, which a plain performClick
	 * would not send.
	 */
	static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/**
	 * The click on browseBtn is what produces the intent, with its cityid extra, that
	 * buildActivity is given here.
	 */
	static BrowseActivity browse() {
		HomeActivity h = HomeTest.home();
		h.findViewById(R.id.browseBtn).performClick();
		return Robolectric.buildActivity(BrowseActivity.class, Tess.next(h)).setup().get();
	}

	/**
	 * Reads view textId from every laid-out row. populateItems makes getChildCount match the
	 * adapter, and it runs on every call, so changes after a tab switch or a search are picked up.
	 */
	static List<String> rows(BrowseActivity b, int textId) {
		ListView list = b.findViewById(R.id.list);
		shadowOf(list).populateItems();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			out.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
		return out;
	}

	/**
	 * Clicks the row at that adapter position and returns what Tess.next reports for the activity
	 * afterwards.
	 */
	private static Intent click(BrowseActivity b, int row) {
		ListView list = b.findViewById(R.id.list);
		shadowOf(list).performItemClick(row);
		return Tess.next(b);
	}

	@Test
	public void tabsListTheCityAndATapOpensTheMuseum() {
		BrowseActivity b = browse();
		// The fixture holds four museums for this city, listed before any tab is tapped.
		assertEquals(4, rows(b, R.id.titleTV).size());

		// btn1 is the name tab: it shows the search bar and lists titles in alphabetical order.
		tap(b.findViewById(R.id.btn1));
		assertEquals(View.VISIBLE, b.findViewById(R.id.llSearch).getVisibility());
		assertEquals("[Bund Heritage Gallery, Shanghai History Museum, Shanghai Science Museum, Xuhui Art Museum]",
				rows(b, R.id.titleTV).toString());
		// Row 1 is Shanghai History Museum, so the id extra it starts with is 1.
		Intent museum = click(b, 1);
		assertEquals(".ui.MuseumInfoActivity", museum.getComponent().getShortClassName());
		assertEquals("1", museum.getStringExtra("id"));

		tap(b.findViewById(R.id.btn2));
		List<String> districts = rows(b, R.id.nameTV); // ordered by their museums, here a tie
		assertEquals(2, districts.size());
		assertTrue(districts.contains("Huangpu (2)"));
		// Xuhui is looked up by its text rather than assumed to be at a position. Its map intent
		// carries district id 2.
		Intent map = click(b, districts.indexOf("Xuhui (2)"));
		assertEquals(".ui.MapActivity2", map.getComponent().getShortClassName());
		assertEquals("2", map.getStringExtra("districtid"));

		tap(b.findViewById(R.id.btn3));
		// Each category row reads "name (count)". History, with 2 museums, comes first.
		List<String> categories = rows(b, R.id.nameTV);
		assertEquals("History (2)", categories.get(0));
		assertEquals(3, categories.size());
		// Clicking a category drills down to its museums and makes btnMap visible.
		click(b, 0);
		assertEquals("[Shanghai History Museum, Bund Heritage Gallery]", rows(b, R.id.titleTV).toString());
		assertEquals(View.VISIBLE, b.findViewById(R.id.btnMap).getVisibility());
		tap(b.findViewById(R.id.btnMap));
		map = Tess.next(b);
		// The map intent carries the chosen category with an empty district, so only one filter is
		// set.
		assertEquals("1", map.getStringExtra("categoryid"));
		assertEquals("", map.getStringExtra("districtid"));

		tap(b.findViewById(R.id.btn4)); // nearby: home stored every distance
		assertEquals("[Xuhui Art Museum, Shanghai History Museum, Bund Heritage Gallery, Shanghai Science Museum]",
				rows(b, R.id.titleTV).toString());
		// Distances are formatted as in 46.95km, and the nearest museum comes first.
		assertEquals("46.95km", rows(b, R.id.distanceTV).get(0));

		tap(b.findViewById(R.id.btn5)); // favourites: none yet
		assertEquals(0, rows(b, R.id.titleTV).size());
		// With no favourites, fLayout is shown in place of rows.
		assertEquals(View.VISIBLE, b.findViewById(R.id.fLayout).getVisibility());

		// The seal and map buttons work from any tab. The map opened here has both filters empty.
		b.findViewById(R.id.seal).performClick();
		assertEquals(".ui.SealListActivity", Tess.next(b).getComponent().getShortClassName());
		b.findViewById(R.id.map).performClick();
		map = Tess.next(b);
		assertEquals(".ui.MapActivity2", map.getComponent().getShortClassName());
		assertEquals("", map.getStringExtra("districtid"));
		assertEquals("", map.getStringExtra("categoryid"));
	}

	@Test
	public void aCategoryWithAnApostropheListsItsMuseumsAndEachLevelStaysOnReturn() {
		// b0 only serves to open the database. The doubled quote is SQL literal escaping and
		// stores a single apostrophe, which a query that pasted the name into SQL text could not
		// survive.
		BrowseActivity b0 = browse();
		new DbHelper(b0).getWritableDatabase()
				.execSQL("update category set category_eng = 'Children''s History' where museum_categoryid = 1");
		// The activity is rebuilt so the renamed category is read when it is created. The
		// controller is kept to drive the lifecycle afterwards.
		ActivityController<BrowseActivity> c = Robolectric.buildActivity(BrowseActivity.class, b0.getIntent()).setup();
		BrowseActivity b = c.get();
		tap(b.findViewById(R.id.btn3));
		assertEquals("Children's History (2)", rows(b, R.id.nameTV).get(0));
		b.findViewById(R.id.seal).performClick(); // the seal list, and back
		// A full stop and restart, as after coming back from the seal list, must keep the category
		// list rather than reset to another tab.
		c.pause().stop().restart().start().resume();
		assertEquals("Children's History (2)", rows(b, R.id.nameTV).get(0));
		click(b, 0);
		assertEquals("[Shanghai History Museum, Bund Heritage Gallery]", rows(b, R.id.titleTV).toString());
		// The same cycle at the drilled-down level keeps that category's museums.
		c.pause().stop().restart().start().resume();
		assertEquals("[Shanghai History Museum, Bund Heritage Gallery]", rows(b, R.id.titleTV).toString());
	}

	@Test
	public void theCollectToggleIsStoredAndFillsTheFavourites() {
		BrowseActivity b = browse();
		tap(b.findViewById(R.id.btn1));
		ListView list = b.findViewById(R.id.list);
		shadowOf(list).populateItems();
		// Row 1 is the History Museum (id 1). Clicking its image toggles the collect column to 1.
		list.getChildAt(1).findViewById(R.id.imageIV).performClick();
		SQLiteDatabase db = new DbHelper(b).getReadableDatabase();
		assertEquals("1", DatabaseUtils.stringForQuery(db, "select collect from museum where museumid = 1", null));
		// The favourites tab reads from that collect flag.
		tap(b.findViewById(R.id.btn5));
		assertEquals("[Shanghai History Museum]", rows(b, R.id.titleTV).toString());
	}

	@Test
	public void searchFollowsTheLanguage() {
		BrowseActivity b = browse();
		tap(b.findViewById(R.id.btn1));
		EditText search = b.findViewById(R.id.search_edit);
		// Search filters as the text changes. "sci" matches "Science" regardless of case, and
		// clearing the text brings back all four.
		search.setText("sci");
		assertEquals("[Shanghai Science Museum]", rows(b, R.id.titleTV).toString());
		search.setText("");
		assertEquals(4, rows(b, R.id.titleTV).size());

		// The language preference is read when the activity is created, so a new one is built
		// after the commit.
		PreferenceManager.getDefaultSharedPreferences(b).edit().putString("language", "zh").commit();
		BrowseActivity zh = Robolectric.buildActivity(BrowseActivity.class, b.getIntent()).setup().get();
		tap(zh.findViewById(R.id.btn1));
		search = zh.findViewById(R.id.search_edit);
		search.setText("科技");
		assertEquals("[上海科技馆]", rows(zh, R.id.titleTV).toString());
		search.setText("sci"); // Latin letters don't search in Chinese: the list stays
		assertEquals("[上海科技馆]", rows(zh, R.id.titleTV).toString());
	}

	@Test
	public void todaysHoursGiveTheOpenOrClosedState() throws Exception {
		// 00:00-23:59 is open at every minute but those two, where the strict compare says closed
		java.text.SimpleDateFormat hm = new java.text.SimpleDateFormat("HH:mm");
		// Polls once a second until the clock leaves those two minutes, which can hold the test up
		// for up to a minute.
		while (hm.format(new java.util.Date()).matches("00:00|23:59"))
			Thread.sleep(1000);
		BrowseActivity b0 = browse();
		SQLiteDatabase db = new DbHelper(b0).getWritableDatabase();
		// Every day gets the same hours, so whichever weekday the test runs on gives the same
		// result.
		for (String d : new String[] { "mon", "tue", "wed", "thu", "fri", "sat", "sun" }) {
			db.execSQL("update museum set open_" + d + " = '00:00', close_" + d + " = '23:59'");
			// Museum 2 (Xuhui) gets no opening time.
			db.execSQL("update museum set open_" + d + " = '' where museumid = 2");
			// Museum 3 (Science) closes at the same minute it opens.
			db.execSQL("update museum set close_" + d + " = '00:00' where museumid = 3");
			db.execSQL("update museum set open_" + d + " = 'nine' where museumid = 1"); // unreadable
		}
		BrowseActivity b = Robolectric.buildActivity(BrowseActivity.class, b0.getIntent()).setup().get();
		tap(b.findViewById(R.id.btn1)); // Bund, History, Science, Xuhui
		ListView list = b.findViewById(R.id.list);
		shadowOf(list).populateItems();
		// Only row 0, Bund, keeps the full-day hours and shows open. History (id 1), Science (id
		// 3) and Xuhui (id 2) show closed.
		int[] expected = { R.drawable.museum_state_on, R.drawable.museum_state_off,
				R.drawable.museum_state_off, R.drawable.museum_state_off };
		// getCreatedFromResId tells which drawable resource the state icon's background was
		// inflated from.
		for (int i = 0; i < 4; i++)
			assertEquals("row " + i, expected[i], shadowOf(list.getChildAt(i).findViewById(R.id.stateIV)
					.getBackground()).getCreatedFromResId());
	}
}
