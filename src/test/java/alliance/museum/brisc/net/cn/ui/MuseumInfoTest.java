/*
 * Checks a museum's page, reached the way a user would through the browse screen's name tab (open
 * and openFrom). It covers the info rows and the intents they start, the opening-hours table,
 * ticket prices, fetching an empty description, downloading pictures into the viewer, and sending
 * a rated comment. Tests that change the museum row do it before the page is built, because the
 * page reads the row when created. Comment posts are read back from tess.server.posts, in order,
 * and local storage is checked in the data table.
 */
package alliance.museum.brisc.net.cn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import alliance.museum.brisc.net.cn.R;
import alliance.museum.brisc.net.cn.Tess;
import alliance.museum.brisc.net.cn.common.DbHelper;
import alliance.museum.brisc.net.cn.common.GetURL;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.File;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** J8: a museum's page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MuseumInfoTest {
	@Rule
	public Tess tess = new Tess();

	/** Opens museum row i of the name tab (Bund, History, Science, Xuhui) as a user would. */
	static MuseumInfoActivity open(int row) {
		BrowseActivity b = BrowseTest.browse();
		return openFrom(b, row);
	}

	/**
	 * Taps the name tab first so row positions follow the alphabetical order.
	 */
	static MuseumInfoActivity openFrom(BrowseActivity b, int row) {
		BrowseTest.tap(b.findViewById(R.id.btn1));
		ListView list = b.findViewById(R.id.list);
		shadowOf(list).performItemClick(row);
		return Robolectric.buildActivity(MuseumInfoActivity.class, Tess.next(b)).setup().get();
	}

	/**
	 * The same down/up pair as BrowseTest.tap. Several views on this page act on the touch, not on
	 * performClick.
	 */
	static void up(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	@Test
	public void thePageShowsTheMuseumAndEachRowLeadsOn() {
		MuseumInfoActivity m = open(1);
		assertEquals("Shanghai History Museum", text(m.findViewById(R.id.titleTxtChn)));
		assertEquals("上海历史博物馆", text(m.findViewById(R.id.titleTxtEng)));

		ViewGroup info = m.findViewById(R.id.infoLL);
		// infoLL holds the phone row, the address row, the home-page row, and then the description
		// text.
		ViewGroup phone = (ViewGroup) info.getChildAt(0), address = (ViewGroup) info.getChildAt(1),
				homepage = (ViewGroup) info.getChildAt(2);
		assertEquals("021-63723500", text(phone.getChildAt(1)));
		// The address is prefixed with the district's name.
		assertEquals("黄浦区人民大道11 No.", text(address.getChildAt(1)));
		assertEquals("Objects from Shanghai's past to the present.", text(info.getChildAt(3)));
		// The phone icon dials the first number.
		phone.getChildAt(0).performClick();
		Intent dial = Tess.next(m);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:021-63723500", dial.getDataString());
		up(phone.getChildAt(2)); // the second number: both are blue again after the tap
		int blue = m.getResources().getColor(R.color.blue);
		assertEquals(blue, ((TextView) phone.getChildAt(1)).getCurrentTextColor());
		assertEquals(blue, ((TextView) phone.getChildAt(2)).getCurrentTextColor());
		// The second number dials separately.
		assertEquals("tel:021-63723501", Tess.next(m).getDataString());
		// The address opens a map URL built from the museum's latitude and longitude.
		up(address.getChildAt(1));
		assertEquals("http://ditu.google.cn/maps?hl=zh&mrt=loc&q=31.2282,121.4753", Tess.next(m).getDataString());
		homepage.getChildAt(0).performClick();
		assertEquals("http://www.history.example", Tess.next(m).getDataString());

		m.findViewById(R.id.ivMail).performClick();
		assertEquals("mailto:info@history.example", Tess.next(m).getDataString());

		up(m.findViewById(R.id.tvOrder));
		Intent order = Tess.next(m);
		assertEquals(".ui.MuseumOrderActivity", order.getComponent().getShortClassName());
		// The order screen gets the first phone number and, under the chn extra, the English
		// title.
		assertEquals("021-63723500", order.getStringExtra("phone"));
		assertEquals("Shanghai History Museum", order.getStringExtra("chn"));

		up(m.findViewById(R.id.goHome));
		Intent home = Tess.next(m);
		assertEquals(".ui.HomePageActivity", home.getComponent().getShortClassName());
		// The home-page screen gets the exhibit link in its extra.
		assertEquals("www.history.example/exhibits", home.getStringExtra("exhibit"));

		up(m.findViewById(R.id.btn_share));
		Intent share = Tess.next(m);
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
		// The share text is wrapped in a chooser and starts with the title and a newline.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Shanghai History Museum\n"));

		m.findViewById(R.id.collect).performClick();
		SQLiteDatabase db = new DbHelper(m).getReadableDatabase();
		assertEquals("1", DatabaseUtils.stringForQuery(db, "select collect from museum where museumid = 1", null));
	}

	@Test
	public void aMuseumWithGapsInItsRowStillOpens() {
		BrowseActivity b = BrowseTest.browse();
		BrowseTest.tap(b.findViewById(R.id.btn1));
		shadowOf((ListView) b.findViewById(R.id.list)).performItemClick(1);
		// The intent is taken before the update, so the rebuilt page reads the changed row.
		Intent history = Tess.next(b);
		// a first number too short to show beside a second one, a district that is gone, no links
		new DbHelper(b).getWritableDatabase().execSQL("update museum set phone1 = '1234', districtid = 9,"
				+ " homepage_link = null, exhibit_link = null, parking_link = null where museumid = 1");
		MuseumInfoActivity m = Robolectric.buildActivity(MuseumInfoActivity.class, history).setup().get();
		// With these gaps the address row comes first in infoLL. It has no district prefix because
		// district 9 does not exist.
		ViewGroup address = (ViewGroup) ((ViewGroup) m.findViewById(R.id.infoLL)).getChildAt(0);
		assertEquals("人民大道11 No.", text(address.getChildAt(1)));
	}

	@Test
	public void hoursMarkTheClosedDayThePrecloseAndToday() {
		BrowseActivity b = BrowseTest.browse();
		// preclose times on weekdays but none on Sunday: the table with preclose times all the same
		new DbHelper(b).getWritableDatabase().execSQL("update museum set preclose_sun = '' where museumid = 1");
		MuseumInfoActivity m = openFrom(b, 1);
		// Monday, the closed day, shows Closed with an empty closing time.
		assertEquals("Closed", text(m.findViewById(R.id.mon_open)));
		assertEquals("", text(m.findViewById(R.id.mon_close)));
		assertEquals("09:00", text(m.findViewById(R.id.wed_open)));
		assertEquals("16:00", text(m.findViewById(R.id.wed_preclose)));
		assertEquals("17:00", text(m.findViewById(R.id.wed_close)));
		// The week extra names today with three letters. other picks a different day to compare
		// against, Sunday when today is Saturday.
		String week = m.getIntent().getStringExtra("week");
		String other = week.equals("sat") ? "sun" : "sat";
		int sky = m.getResources().getColor(R.color.sky_blue), white = m.getResources().getColor(R.color.white);
		// Resolves view ids by name, for example wed_close.
		int todayId = m.getResources().getIdentifier(week + "_close", "id", m.getPackageName());
		int otherId = m.getResources().getIdentifier(other + "_close", "id", m.getPackageName());
		// Today's closing time is sky blue; the other day's stays white.
		assertEquals(sky, ((TextView) m.findViewById(todayId)).getCurrentTextColor());
		assertEquals(white, ((TextView) m.findViewById(otherId)).getCurrentTextColor());
		// tickets: a price gets the currency, an English page has no remark row here
		assertEquals("20 yuan", text(m.findViewById(R.id.ticket_adult)));
		assertEquals("10 yuan", text(m.findViewById(R.id.ticket_student)));
		// The remark row is hidden here.
		assertEquals(View.GONE, m.findViewById(R.id.remark).getVisibility());
	}

	@Test
	public void withoutPrecloseTimesTheShortTableAndFreeTickets() {
		MuseumInfoActivity m = open(3); // Xuhui Art Museum
		// The short table has no preclose views at all, so the lookup returns null.
		assertEquals(null, m.findViewById(R.id.mon_preclose));
		assertEquals("09:00", text(m.findViewById(R.id.mon_open)));
		// Every ticket price for this museum shows Free.
		assertEquals("Free", text(m.findViewById(R.id.ticket_adult)));
		assertEquals("Free", text(m.findViewById(R.id.ticket_old_man)));
	}

	@Test
	public void anEmptyDescriptionIsFetchedAndStored() {
		BrowseActivity b = BrowseTest.browse();
		SQLiteDatabase db = new DbHelper(b).getWritableDatabase();
		// Science (id 3, row 2) gets an empty English description, so opening it fetches one and
		// writes it back.
		db.execSQL("update museum set description_eng = '' where museumid = 3");
		MuseumInfoActivity m = openFrom(b, 2);
		Tess.waitFor(() -> !"".equals(DatabaseUtils.stringForQuery(db,
				"select description_eng from museum where museumid = 3", null)));
		assertEquals("<p>Halls on space, life and robots.</p>", DatabaseUtils.stringForQuery(db,
				"select description_eng from museum where museumid = 3", null));
		ViewGroup info = m.findViewById(R.id.infoLL);
		// The stored HTML is shown as plain text in the last child of infoLL.
		assertEquals("Halls on space, life and robots.", text(info.getChildAt(info.getChildCount() - 1)));
	}

	@Test
	public void picturesAndTheIconAreDownloadedAndOpenTheViewer() {
		MuseumInfoActivity m = open(1);
		Tess.waitFor(() -> m.findViewById(android.R.attr.theme).getVisibility() == View.GONE);
		// Files 11 and 12 hold the two pictures shown in imagesLL.
		assertTrue(new File(GetURL.SDCARD, "11").length() > 0);
		assertTrue(new File(GetURL.SDCARD, "12").length() > 0);
		ViewGroup pictures = m.findViewById(R.id.imagesLL);
		assertEquals(2, pictures.getChildCount());
		pictures.getChildAt(1).performClick();
		Intent viewer = Tess.next(m);
		assertEquals(".ui.ImageActivity", viewer.getComponent().getShortClassName());
		// The viewer gets the full path list and the index of the clicked picture.
		assertEquals(GetURL.SDCARD + "12", viewer.getStringArrayListExtra("path").get(viewer.getIntExtra("id", -1)));

		m.findViewById(R.id.imageTitle).performClick();
		// The icon has to download before the viewer starts, so the test waits for the start.
		Tess.waitFor(() -> shadowOf(m).peekNextStartedActivity() != null);
		assertEquals(GetURL.SDCARD + "1", Tess.next(m).getStringExtra("icon"));
		assertTrue(new File(GetURL.SDCARD, "1").length() > 0);
	}

	/**
	 * Fills the comment panel and sends it; the same txt_leave_info view first opens the panel and
	 * then sends.
	 */
	private static void comment(MuseumInfoActivity m, float rating) {
		m.findViewById(R.id.txt_leave_info).performClick(); // opens the panel
		assertEquals(View.VISIBLE, m.findViewById(R.id.ll_leave_grade).getVisibility());
		((RatingBar) m.findViewById(R.id.ratingbar)).setRating(rating);
		((EditText) m.findViewById(R.id.edit_leave_message)).setText("Great bronzes");
		((EditText) m.findViewById(R.id.edit_leave_name)).setText("Wang");
		m.findViewById(R.id.txt_leave_info).performClick(); // sends
	}

	@Test
	public void aRatedCommentGoesUpAsContactThenCommentAndIsStored() throws Exception {
		MuseumInfoActivity m = open(1);
		comment(m, 0);
		// A zero rating is refused with a dialog, and nothing is posted.
		assertEquals("Please give a rating first", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(tess.server.posts.isEmpty());

		// The toast text shown during the send is compared.
		assertEquals("Sent", Tess.toast(() -> comment(m, 4)));
		SQLiteDatabase db = new DbHelper(m).getReadableDatabase();
		// Two posts in order: the contact with the name, then the comment with the vote.
		assertEquals("submitcontact", tess.server.posts.get(0)[0]);
		assertEquals("Wang", new JSONArray(tess.server.posts.get(0)[1]).getJSONObject(0).getString("name"));
		assertEquals("submitcomment", tess.server.posts.get(1)[0]);
		assertEquals(4, new JSONArray(tess.server.posts.get(1)[1]).getJSONObject(0).getDouble("vote"), 0);
		// The comment is stored locally with leave 1.
		assertEquals("1", DatabaseUtils.stringForQuery(db, "select leave from data where museumid = 1", null));
		assertEquals("Great bronzes", DatabaseUtils.stringForQuery(db, "select message from data", null));
	}

	@Test
	public void aCommentTheServerRefusesIsKeptUnsent() {
		MuseumInfoActivity m = open(1);
		// With the token set to expired, the send fails.
		android.preference.PreferenceManager.getDefaultSharedPreferences(m).edit()
				.putString("token", "expired").commit();
		assertEquals("Sending failed", Tess.toast(() -> comment(m, 3)));
		SQLiteDatabase db = new DbHelper(m).getReadableDatabase();
		// The failed comment stays stored with leave 0.
		assertEquals("0", DatabaseUtils.stringForQuery(db, "select leave from data where museumid = 1", null));
	}
}
