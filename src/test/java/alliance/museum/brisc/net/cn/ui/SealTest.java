/*
 * Covers the seal book. sealList marks museums as found by setting sign_seal and a
 * sign_seal_create date string, then opens the seal list from Browse; open() taps a row and builds
 * the seal screen from the intent. tap sends a down, then an up 50 ms later, and idles the main
 * looper so work posted by the touch runs before the asserts. A stamp adds one child to ll and one
 * child per date character to llNum, and it writes to the museum and seal tables. The tests check
 * the row layout, where the stamp lands, its restore and clearing, the digit count and fling
 * navigation.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J14: the seal book. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en")
public class SealTest {
	@Rule
	public Tess tess = new Tess();
	/**
	 * Only sealList sets this, so each test must call it before reading the tables.
	 */
	private SQLiteDatabase db;

	/** Museums found nearby, as MyLocation marks them, then the seal list opened from Browse. */
	private SealListActivity sealList(String... found) {
		BrowseActivity b = BrowseTest.browse();
		db = new DbHelper(b).getWritableDatabase();
		// found is read in pairs of museum id then date, so an odd count would index past the end
		// of the array.
		for (int i = 0; i < found.length; i += 2)
			db.execSQL("update museum set sign_seal = 1, sign_seal_create = ? where museumid = ?",
					new Object[] { found[i + 1], found[i] });
		b.findViewById(R.id.seal).performClick();
		return Robolectric.buildActivity(SealListActivity.class, Tess.next(b)).setup().get();
	}

	private static SealActivity open(SealListActivity l, int row) {
		ListView list = l.findViewById(R.id.list);
		shadowOf(list).performItemClick(row);
		return Robolectric.buildActivity(SealActivity.class, Tess.next(l)).setup().get();
	}

	private static void tap(View v, int x, int y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
	}

	private static int digits(SealActivity s) {
		// Each child of llNum is one character of the shortened date, so "26-12-15" gives 8.
		return ((ViewGroup) s.findViewById(R.id.llNum)).getChildCount();
	}

	private static int top(View v) {
		int[] xy = new int[2];
		v.getLocationOnScreen(xy);
		return xy[1];
	}

	/** The bottom of a row's view, in the row's own coordinates. */
	private static int bottom(View row, int id) {
		android.graphics.Rect r = new android.graphics.Rect();
		View v = row.findViewById(id);
		// getDrawingRect is in the view's own coordinates. The offset below moves it into the
		// row's coordinates so it can be compared with LL's bottom.
		v.getDrawingRect(r);
		((ViewGroup) row).offsetDescendantRectToMyCoords(v, r);
		return r.bottom;
	}

	@Test
	public void aTapStampsTheSealWhereTheFingerLiftsAndItStaysUntilCleared() {
		SealListActivity l = sealList("1", "2026-12-15");
		ListView list = l.findViewById(R.id.list);
		shadowOf(list).populateItems();
		assertEquals(1, list.getChildCount());
		assertEquals("No seal", ((TextView) list.getChildAt(0).findViewById(R.id.tvSeal)).getText().toString());
		// the line under the name has its whole height, inside the row
		View row = list.getChildAt(0), state = row.findViewById(R.id.tvSeal);
		int shown = state.getHeight();
		// An unconstrained measure gives the line's natural height, so equality shows the row did
		// not squeeze it.
		state.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		assertEquals(state.getMeasuredHeight(), shown);
		assertTrue(bottom(row, R.id.tvSeal) <= row.findViewById(R.id.LL).getBottom());

		SealActivity s = open(l, 0);
		// The tap position is stored as the stamp's place: the seal table's x and y read back
		// "200,300".
		tap(s.findViewById(R.id.llSeal), 200, 300);
		ViewGroup seal = s.findViewById(R.id.ll);
		assertEquals(1, seal.getChildCount());
		assertEquals(8, digits(s)); // "26-12-15"
		View stamp = seal.getChildAt(0), date = s.findViewById(R.id.llNum);
		// The gap is the top of the date minus the bottom of the stamp; 0 up to 9 pixels means the
		// date sits directly beneath.
		int under = top(date) - (top(stamp) + stamp.getHeight()); // the date sits just under the seal
		assertTrue(under + "", under >= 0 && under < 10);
		assertEquals("上海历史博物馆", ((TextView) s.findViewById(R.id.tvTitle)).getText().toString());
		assertEquals("1", DatabaseUtils.stringForQuery(db, "select seal from museum where museumid = 1", null));
		assertEquals("200,300", DatabaseUtils.stringForQuery(db, "select x || ',' || y from seal where museumid = 1", null));
		// The margin follows the tap's x and is kept to compare with the restored stamp.
		int left = ((LinearLayout.LayoutParams) seal.getChildAt(0).getLayoutParams()).leftMargin;

		// the next visit restores it at the same place
		Intent again = new Intent(s.getIntent()).putStringArrayListExtra("sealArray", new ArrayList<String>(Arrays.asList("1")));
		SealActivity back = Robolectric.buildActivity(SealActivity.class, again).setup().get();
		ViewGroup restored = back.findViewById(R.id.ll);
		assertEquals(left, ((LinearLayout.LayoutParams) restored.getChildAt(0).getLayoutParams()).leftMargin);
		assertEquals(View.VISIBLE, back.findViewById(R.id.clear).getVisibility());

		// Clear must remove both the stamp view and the digits, reset the museum's seal flag to 0
		// and delete every seal row.
		back.findViewById(R.id.clear).performClick();
		assertEquals(0, restored.getChildCount());
		assertEquals(0, digits(back));
		assertEquals("0", DatabaseUtils.stringForQuery(db, "select seal from museum where museumid = 1", null));
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "seal"));
	}

	@Test
	public void theDateDigitsFollowTheDatesLength() {
		// Months and days are stored unpadded, so the shortened dates are "26-1-15" with 7
		// characters and "26-3-5" with 6.
		SealListActivity l = sealList("1", "2026-1-15", "2", "2026-3-5");
		SealActivity nine = open(l, 0);
		tap(nine.findViewById(R.id.llSeal), 100, 100);
		assertEquals(7, digits(nine)); // "26-1-15"
		SealActivity eight = open(l, 1);
		tap(eight.findViewById(R.id.llSeal), 100, 100);
		assertEquals(6, digits(eight)); // "26-3-5"
	}

	@Test
	public void aFlingMovesBetweenStampedMuseums() {
		SealListActivity l = sealList("1", "2026-12-15", "4", "2026-12-14");
		SealActivity first = open(l, 0);
		tap(first.findViewById(R.id.llSeal), 100, 100);
		View pad = first.findViewById(R.id.llSeal);
		long t = SystemClock.uptimeMillis();
		// Down at x 300, a move to 200 and an up at 60 within 40 ms make a fast leftward swipe of
		// 240 pixels.
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 200, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 60, 200, 0));
		Intent next = Tess.next(first);
		assertEquals(".ui.SealActivity", next.getComponent().getShortClassName());
		// The next screen gets position 1 among the stamped museums, and the current one finishes
		// rather than staying below it.
		assertEquals(1, next.getIntExtra("count", -1));
		assertTrue(first.isFinishing());
	}
}
