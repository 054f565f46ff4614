/*
 * Checks the recommend screen reached from home. row() populates the ListView's children before
 * reading one TextView by row position and view id. The list holds three picks, labelled Hot, New
 * and Nearby, and each opens its museum's info screen; the ViewFlipper of ads opens About. Tests
 * edit the museum table directly and then tap the update button, which rebuilds the list from the
 * changed data.
 */
package alliance.museum.brisc.net.cn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import alliance.museum.brisc.net.cn.R;
import alliance.museum.brisc.net.cn.Tess;
import alliance.museum.brisc.net.cn.common.DbHelper;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** J7: the recommended picks. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecommendTest {
	@Rule
	public Tess tess = new Tess();

	private static RecommendActivity open() {
		HomeActivity h = HomeTest.home();
		h.findViewById(R.id.recommendBtn).performClick();
		return Robolectric.buildActivity(RecommendActivity.class, Tess.next(h)).setup().get();
	}

	private static String row(RecommendActivity r, int i, int id) {
		ListView list = r.findViewById(R.id.recommend_list);
		// The list is rebuilt after a refresh, so the children are populated again on every read.
		shadowOf(list).populateItems();
		return ((TextView) list.getChildAt(i).findViewById(id)).getText().toString();
	}

	@Test
	public void hotNewAndNearbyPicksOpenTheirMuseum() {
		RecommendActivity r = open();
		ListView list = r.findViewById(R.id.recommend_list);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Hot", row(r, 0, R.id.typeTV));
		assertEquals("Nearby", row(r, 2, R.id.typeTV));
		ViewFlipper ads = r.findViewById(R.id.vf);
		assertEquals(3, ads.getChildCount());
		ads.performClick();
		// Tess.next returns the next started intent, and only the short class name of its target
		// is compared.
		assertEquals(".ui.AboutActivity", Tess.next(r).getComponent().getShortClassName());

		shadowOf(list).performItemClick(2);
		Intent museum = Tess.next(r);
		assertEquals(".ui.MuseumInfoActivity", museum.getComponent().getShortClassName());
		String id = museum.getStringExtra("id");
		// The row's chnTV text must equal name_eng for the museum id the intent carries, which
		// ties the tapped row to the museum launched.
		assertEquals(row(r, 2, R.id.chnTV), android.database.DatabaseUtils.stringForQuery(
				new DbHelper(r).getReadableDatabase(), "select name_eng from museum where museumid = " + id, null));
	}

	@Test
	public void theNewPickIsAmongTheNewest() {
		RecommendActivity r = open();
		SQLiteDatabase db = new DbHelper(r).getWritableDatabase();
		// two museums left in the city: of two rows the pick is always the first
		db.execSQL("update museum set name = '' where museumid in (2, 4)");
		// Museum 3 then has the newest updated time of the remaining ones, so the refresh must
		// choose it as the New pick.
		db.execSQL("update museum set updated = '2024-05-01 00:00:00' where museumid = 3");
		// The edits take effect only through this button, which re-reads the table.
		r.findViewById(R.id.updateBtn).performClick();
		assertEquals("New", row(r, 1, R.id.typeTV));
		assertEquals("Shanghai Science Museum", row(r, 1, R.id.chnTV));
	}

	@Test
	public void withNoDistanceTheNearbyRowIsAHintAfterRefresh() {
		RecommendActivity r = open();
		// A pos of -1 for every museum leaves no distance to rank by, so the nearby slot becomes a
		// hint row instead of a museum.
		new DbHelper(r).getWritableDatabase().execSQL("update museum set pos = -1");
		r.findViewById(R.id.updateBtn).performClick();
		ListView list = r.findViewById(R.id.recommend_list);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Your position is not known yet", row(r, 2, R.id.engTV));
		shadowOf(list).performItemClick(2);
		// The hint row starts nothing when tapped.
		assertNull(Tess.next(r));
		View hint = list.getChildAt(2);
		list.getAdapter().getView(0, hint, list); // recycled for a museum's row: its name shows
		// When a museum row is re-bound, it must show the name view again that the hint row had
		// hidden.
		assertEquals(View.VISIBLE, hint.findViewById(R.id.chnTV).getVisibility());
	}
}
