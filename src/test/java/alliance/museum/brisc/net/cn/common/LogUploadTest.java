/*
 * Tests that starting a CommonActivity uploads the usage log once more than three rows wait. Each
 * test logs rows through MyLog, builds the activity, settles the background tasks and counts the
 * rows left. The server's recorded posts show what was sent.
 */
package alliance.museum.brisc.net.cn.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import alliance.museum.brisc.net.cn.Tess;

import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J16: the usage log goes up from any CommonActivity once more than three rows wait. */
@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {
	@Rule
	public Tess tess = new Tess();
	private SharedPreferences pre;
	private SQLiteDatabase db;

	@Before
	public void setUp() {
		pre = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		pre.edit().putString("language", "en").commit();
		db = new DbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
	}

	/**
	 * Logs rows numbered from 0 as "browse" entries, starts a CommonActivity, then returns the log
	 * rows left.
	 */
	private long rowsAfterStart(int rows) {
		for (int i = 0; i < rows; i++)
			MyLog.log(pre, db, "browse", String.valueOf(i));
		Robolectric.buildActivity(CommonActivity.class).setup();
		Tess.settle(); // until the upload, if one started, was answered
		return DatabaseUtils.queryNumEntries(db, "log");
	}

	@Test
	public void fourRowsArePostedAndDeleted() throws Exception {
		tess.login(pre);
		assertEquals(0, rowsAfterStart(4));
		// Each post is recorded as {name, body}; the body is the JSON array of rows.
		assertEquals("submitlog", tess.server.posts.get(0)[0]);
		JSONArray sent = new JSONArray(tess.server.posts.get(0)[1]);
		assertEquals(4, sent.length());
		assertEquals("browse", sent.getJSONObject(3).getString("module"));
		// The fourth entry holds the relatedid "3", the last index logged, so the rows go up in
		// the order they were logged.
		assertEquals("3", sent.getJSONObject(3).getString("relatedid"));
	}

	@Test
	public void threeRowsWait() throws Exception {
		tess.login(pre);
		// Three rows are below the threshold, so nothing is posted and all three stay.
		assertEquals(3, rowsAfterStart(3));
		assertTrue(tess.server.posts.isEmpty());
	}

	@Test
	public void rowsStayWhenTheServerRefuses() {
		// An unknown token with a valid server URL: the post is refused and all five rows are kept
		// for a later try.
		pre.edit().putString("token", "expired").putString("urlServer", "https://127.0.0.1:8443").commit();
		assertEquals(5, rowsAfterStart(5));
	}
}
