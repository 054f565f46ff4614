/*
 * Exercises the launch sync run by AllianceActivity. Tess.sync launches it and waits; the activity
 * connects, downloads content and images into the SQLite tables, then starts Home with the city.
 * Tests get the server's JSON with tess.json(), edit it and write it back with tess.write; the
 * server records each post as an action and a body. Shared preferences hold the app version "vi",
 * the last sync "timestamp" and the login. Files under GetURL.SDCARD persist between launches,
 * which several tests depend on.
 */
package alliance.museum.brisc.net.cn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import alliance.museum.brisc.net.cn.R;
import alliance.museum.brisc.net.cn.Tess;
import alliance.museum.brisc.net.cn.common.DbHelper;
import alliance.museum.brisc.net.cn.common.GetURL;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** J2: the launch sync against the server stand-in, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en")
public class SyncTest {
	@Rule
	public Tess tess = new Tess();

	private static long count(SQLiteDatabase db, String table) {
		return DatabaseUtils.queryNumEntries(db, table);
	}

	private static String text(AllianceActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A comment left unsent by an earlier run of this version. */
	private static SQLiteDatabase waitingComment() {
		// The version must be in the preferences before the first sync reads them.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("vi", "2.1.0").commit();
		SQLiteDatabase db = new DbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		ContentValues comment = new ContentValues();
		comment.put("museumid", 1);
		comment.put("message", "Lovely bronzes");
		comment.put("name", "Li");
		comment.put("vote", 4.5);
		// "ago" is a Unix time in seconds, one minute back. The second test expects this row's
		// leave column to read "1" once it has been sent.
		comment.put("ago", System.currentTimeMillis() / 1000 - 60);
		db.insert("data", "", comment);
		return db;
	}

	@Test
	public void firstLaunchFillsTheTablesAndTheCardThenOpensHome() throws Exception {
		SQLiteDatabase db = waitingComment();
		JSONObject data = tess.json();
		// The museum missing phone2 must still be stored, with an empty string in that column, as
		// the check on museum 2 below shows.
		data.getJSONArray("museum").getJSONObject(1).remove("phone2"); // museum 1's row before has one
		tess.write(data);
		AllianceActivity a = Tess.sync();
		Intent home = Tess.next(a);
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("Shanghai", home.getStringExtra("city"));
		// Each step's label ends in "ok." when it succeeded and "failed." when it did not.
		assertTrue(text(a, R.id.txt_connect_server).endsWith("ok."));
		assertTrue(text(a, R.id.txt_update_content).endsWith("ok."));
		assertTrue(text(a, R.id.txt_update_image).endsWith("ok."));

		db = new DbHelper(a).getReadableDatabase();
		assertEquals(1, count(db, "city"));
		assertEquals(2, count(db, "district"));
		assertEquals(4, count(db, "museum"));
		assertEquals(3, count(db, "category"));
		assertEquals(12, count(db, "image"));
		assertEquals(2, count(db, "news"));
		assertEquals(2, count(db, "panorama"));
		assertEquals("S", DatabaseUtils.stringForQuery(db, "select a_z from museum where museumid = 1", null));
		assertEquals("", DatabaseUtils.stringForQuery(db, "select phone2 from museum where museumid = 2", null));

		// the thumbnail zip (first run) and the ad images land on the card; the icons follow
		Tess.waitFor(() -> new File(GetURL.SDCARD, "4s").exists() && tess.server.posts.size() >= 2);
		assertTrue(new File(GetURL.SDCARD, "1s").length() > 0);
		assertTrue(new File(GetURL.SDCARD, "7").length() > 0);
		assertTrue(new File(GetURL.SDCARD, "10").length() > 0);

		// the waiting comment went up, then its contact
		assertEquals("submitcomment", tess.server.posts.get(0)[0]);
		assertEquals("Lovely bronzes", new JSONArray(tess.server.posts.get(0)[1]).getJSONObject(0).getString("message"));
		assertEquals("submitcontact", tess.server.posts.get(1)[0]);

		HomeActivity h = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
		assertEquals("Shanghai", ((TextView) h.findViewById(R.id.tvCity)).getText().toString());
		// This passes when no dialog was ever shown or the latest one is not showing, so Home with
		// data raises no no-data dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog() == null ? null
				: (ShadowAlertDialog.getLatestAlertDialog().isShowing() ? "dialog" : null));
	}

	@Test
	public void aWaitingCommentGoesUpAtTheNextLaunchOnly() {
		SQLiteDatabase db = waitingComment();
		Tess.sync();
		// The second launch must not post the comment again, because the first launch marked it as
		// sent.
		Tess.sync();
		assertEquals(1, tess.server.posts.stream().filter(p -> p[0].equals("submitcomment")).count());
		assertEquals("1", DatabaseUtils.stringForQuery(db, "select leave from data where museumid = 1", null));
	}

	@Test
	public void theCardOutlivesTheLauncherAndTheNextLaunchUnpacksNoZip() throws Exception {
		// Destroying the launcher must not delete files already written to the card.
		Tess.launch().destroy(); // as Android does once the launcher finished
		assertTrue(new File(GetURL.SDCARD, "7").length() > 0); // an ad image
		File thumbnail = new File(GetURL.SDCARD, "1s");
		assertTrue(thumbnail.length() > 0);
		// Overwriting the thumbnail and finding it unchanged after another sync shows that the
		// thumbnail zip is not unpacked again.
		java.nio.file.Files.write(thumbnail.toPath(), "kept".getBytes());
		Tess.sync();
		assertEquals("kept", new String(java.nio.file.Files.readAllBytes(thumbnail.toPath())));
	}

	@Test
	public void aLaterLaunchDeletesWhatTheServerDeletedSinceTheLastSync() throws Exception {
		Tess.sync();
		// "timestamp" holds the last sync time as a number string, and server deletions are
		// compared against it.
		String ts = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getString("timestamp", "");
		JSONObject data = tess.json();
		JSONArray deleted = data.getJSONObject("deleted").getJSONArray("museum");
		// Museum 4 was deleted after the last sync and must go. Museum 3's deletion is 100 before
		// the timestamp, so this sync ignores it and the row stays.
		deleted.put(new JSONObject().put("museumid", "4").put("deleted_at", Long.parseLong(ts) + 1));
		deleted.put(new JSONObject().put("museumid", "3").put("deleted_at", Long.parseLong(ts) - 100));
		tess.write(data);

		AllianceActivity again = Tess.sync();
		assertEquals(HomeActivity.class.getName(), Tess.next(again).getComponent().getClassName());
		SQLiteDatabase db = new DbHelper(again).getReadableDatabase();
		assertEquals(3, count(db, "museum"));
		assertEquals(0, DatabaseUtils.longForQuery(db, "select count(*) from museum where museumid = 4", null));
		assertEquals(1, DatabaseUtils.longForQuery(db, "select count(*) from museum where museumid = 3", null));
	}

	@Test
	public void aFailedLoginMarksTheStepFailedAndHomeShowsTheNoDataDialog() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("user", "nobody").putString("pass", "wrong").commit();
		AllianceActivity a = Tess.sync();
		assertTrue(text(a, R.id.txt_connect_server).endsWith("failed."));
		assertEquals(0, count(new DbHelper(a).getReadableDatabase(), "city"));

		Intent home = Tess.next(a);
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		// Home built with no data shows the dialog offering the network settings.
		Robolectric.buildActivity(HomeActivity.class, home).setup();
		AlertDialog noData = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(noData.isShowing());
		assertEquals("The data could not be downloaded. Open the network settings?",
				shadowOf(noData).getMessage().toString());
	}

	@Test
	public void withTheServerDownRegisteringFailsAndHomeStillOpens() {
		// With the server stopped, the connect step fails, yet Home is still started.
		tess.server.stop();
		AllianceActivity a = Tess.sync();
		assertTrue(text(a, R.id.txt_connect_server).endsWith("failed."));
		assertEquals(HomeActivity.class.getName(), Tess.next(a).getComponent().getClassName());
	}

	@Test
	public void aMandatoryVersionStopsTheAppAndANewerOneOffersToUpdate() throws Exception {
		JSONObject data = tess.json();
		// A mandatory version above the app's 2.1.0 raises a blocking dialog and starts nothing.
		// Its negative button finishes the launcher without opening Home.
		data.put("mandatoryversion", "2.2.0");
		tess.write(data);
		AllianceActivity a = Tess.sync();
		AlertDialog mandatory = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("This version is no longer supported. Please update to v2.2.0",
				shadowOf(mandatory).getMessage().toString());
		assertNull(Tess.next(a));
		mandatory.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Tess.waitFor(a::isFinishing);
		assertTrue(a.isFinishing());
		assertNull(Tess.next(a));

		// A version with one more part than 2.1.0 counts as newer but not mandatory. Declining
		// continues to Home.
		data.put("mandatoryversion", "2.1.0").put("newestversion", "2.1.0.1"); // a part more than ours
		tess.write(data);
		AllianceActivity b = Tess.sync();
		AlertDialog newer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("A new version is available: v2.1.0.1", shadowOf(newer).getMessage().toString());
		assertFalse(b.isFinishing());
		newer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Tess.waitFor(b::isFinishing);
		assertEquals(HomeActivity.class.getName(), Tess.next(b).getComponent().getClassName());

		// Accepting the update opens a second dialog whose item 1 starts an intent for the
		// server's version address. The address ends with the app version plus an "_android"
		// suffix.
		AllianceActivity c = Tess.sync(); // this time the update, downloaded directly
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Tess.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != update);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("https://127.0.0.1:8443/tess/ips.php?getversion=YOUR_AUTH_CODE&vi=2.1.0_android",
				Tess.next(c).getDataString());
	}
}
