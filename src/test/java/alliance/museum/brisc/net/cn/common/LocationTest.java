/*
 * Checks MyLocation's handling of location fixes against the synced database. The test syncs
 * through the launcher and opens HomeActivity, then sends three fixes through the shadow
 * LocationManager. After each one it reads the museum and log tables back and checks the stored
 * distances in km, the seal flag with its date, the seal_find log rows and the city. The fixes are
 * ordered so each builds on the state the one before left.
 */
package alliance.museum.brisc.net.cn.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import alliance.museum.brisc.net.cn.Tess;
import alliance.museum.brisc.net.cn.ui.AllianceActivity;
import alliance.museum.brisc.net.cn.ui.HomeActivity;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** J17: fixes reach MyLocation, which stores distances and finds the seal within 50 m. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en")
public class LocationTest {
	@Rule
	public Tess tess = new Tess();
	private HomeActivity home;
	private SQLiteDatabase db;

	/**
	 * Builds the SQL by concatenation with a numeric id and returns the first column of the first
	 * row as a string.
	 */
	private String museum(String column, int id) {
		return DatabaseUtils.stringForQuery(db, "select " + column + " from museum where museumid = " + id, null);
	}

	private void fix(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		Bundle address = new Bundle();
		// The city travels in the location's extras, which is where the last assertion expects
		// AllianceActivity.strCity to come from.
		address.putString("city", "Shanghai");
		l.setExtras(address);
		shadowOf(home.getSystemService(LocationManager.class)).simulateLocation(l);
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS); // the scan span
		Tess.settle(); // this fix's distance task
	}

	@Test
	public void theNearestMuseumWithin50mIsFoundOnceAndEveryDistanceStored() {
		android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the device's clock
		AllianceActivity a = Tess.sync();
		home = Robolectric.buildActivity(HomeActivity.class, Tess.next(a)).setup().get();
		// A second DbHelper on the same database file, so these reads see what the app wrote.
		db = new DbHelper(home).getWritableDatabase();
		// before any fix, HomeActivity measures from the default position (31, 121)
		assertEquals("51.94", museum("pos", 1));

		// The nearest museum lies within 50 m, so it is sealed, dated today and logged, and every
		// museum's distance is stored.
		fix(31.22838, 121.4753); // 20 m from museum 1
		assertEquals("1", museum("sign_seal", 1));
		Calendar now = Calendar.getInstance();
		// The expected date has no zero padding: month + 1 and the day exactly as Calendar gives
		// them.
		assertEquals(now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-"
				+ now.get(Calendar.DAY_OF_MONTH), museum("sign_seal_create", 1));
		assertEquals("0.02", museum("pos", 1));
		assertEquals("5.24", museum("pos", 2));
		assertEquals("0", museum("sign_seal", 2));
		assertEquals("上海历史博物馆", DatabaseUtils.stringForQuery(db,
				"select relatedid from log where module = 'seal_find'", null));
		assertEquals("Shanghai", AllianceActivity.strCity);

		// 33 m is also within 50 m, so museum 2 gets its seal as well.
		fix(31.1946, 121.43735); // 33 m from museum 2: a second museum is found too
		assertEquals("1", museum("sign_seal", 2));

		// An old date is written first so the next assertion can show that a repeat find leaves
		// the date alone.
		db.execSQL("update museum set sign_seal_create = '2020-1-1' where museumid = 1");
		fix(31.2282, 121.4753); // back at museum 1: its date stays
		assertEquals("0.0", museum("pos", 1)); // a double column
		assertEquals("2020-1-1", museum("sign_seal_create", 1));
		// One log row per museum found: the fix back at museum 1 adds none.
		assertEquals(2, DatabaseUtils.queryNumEntries(db, "log", "module = 'seal_find'"));
	}
}
