/*
 * A JUnit rule that gives each test a fresh server on port 8443, serving a temporary copy of the
 * sample data that the test may change. before clears the static city and the shared card folder,
 * copies tess.json and the images and starts the server; after stops it. The static helpers drive
 * the Robolectric main looper: waitFor polls a condition, settle waits for queued AsyncTasks, and
 * launch and sync take the launcher through its licence dialog and sync. login calls the register
 * and login endpoints directly and stores the session where the app reads it.
 */
package alliance.museum.brisc.net.cn;

import static org.robolectric.Shadows.shadowOf;

import alliance.museum.brisc.net.cn.ui.AllianceActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import tess.TessServer;

/** Test helper: the server stand-in on the manifest's port with a private copy of its data. */
public class Tess extends ExternalResource {
	/**
	 * Set in before(); tests read its posts and request counts.
	 */
	public TessServer server;
	public File data;

	@Override
	protected void before() throws Throwable {
		// The launcher's city is static, so a value left by an earlier test in the same process
		// would leak into this one.
		AllianceActivity.strCity = null;
		// the card path is fixed when GetURL first loads, so a sandbox's tests share it: empty it
		File card = new File(alliance.museum.brisc.net.cn.common.GetURL.SDCARD);
		// Only files directly inside the card folder are deleted; card.delete() fails if a
		// subfolder is left.
		if (card.isDirectory())
			for (File f : card.listFiles())
				f.delete();
		card.delete();
		// A new temp folder per test, so edits through write() never reach the shared sample data.
		data = Files.createTempDirectory("tess").toFile();
		new File(data, "images").mkdirs();
		File sample = TessServer.sampleData();
		Files.copy(new File(sample, "tess.json").toPath(), new File(data, "tess.json").toPath());
		for (File f : new File(sample, "images").listFiles())
			Files.copy(f.toPath(), new File(data, "images/" + f.getName()).toPath(),
					StandardCopyOption.REPLACE_EXISTING);
		server = TessServer.start(8443, data);
	}

	@Override
	protected void after() {
		server.stop();
	}

	/**
	 * Reads the current copy of tess.json, including changes from write().
	 */
	public JSONObject json() throws Exception {
		return new JSONObject(new String(Files.readAllBytes(new File(data, "tess.json").toPath()), "UTF-8"));
	}

	/**
	 * The running server serves from data, so a test can rewrite its answers between steps.
	 */
	public void write(JSONObject o) throws Exception {
		Files.write(new File(data, "tess.json").toPath(), o.toString().getBytes("UTF-8"));
	}

	public static AllianceActivity sync() {
		return launch().get();
	}

	/** Starts the launcher, accepts the licence when it shows and waits for the sync to end. */
	public static ActivityController<AllianceActivity> launch() {
		// setup() runs the launcher's create, start and resume before the licence check.
		ActivityController<AllianceActivity> launcher = Robolectric.buildActivity(AllianceActivity.class).setup();
		AllianceActivity a = launcher.get();
		AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
		// The licence may not show, for example when already accepted; then there is nothing to
		// click.
		if (eula != null && eula.isShowing())
			eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Done when the launcher finishes or a different alert dialog has replaced the licence,
		// such as an error. Otherwise it gives up after 40 s.
		waitFor(() -> a.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != eula);
		return launcher;
	}

	/** Runs the main looper until the condition holds (or 40 s pass). */
	public static void waitFor(java.util.function.BooleanSupplier done) {
		waitFor(done, 40000);
	}

	public static void waitFor(java.util.function.BooleanSupplier done, long millis) {
		// The deadline is wall-clock time, because the background threads run in real time.
		long end = System.currentTimeMillis() + millis;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			try {
				// The pause lets worker threads progress between looper runs instead of spinning.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait early without the last looper run.
				return;
			}
		}
		// One last run so that work posted right as the condition became true is handled before
		// the caller checks results.
		ShadowLooper.idleMainLooper();
	}

	/** Runs the main looper until the background tasks started so far have ended and handed on. */
	public static void settle() {
		java.util.concurrent.atomic.AtomicBoolean done = new java.util.concurrent.atomic.AtomicBoolean();
		// SERIAL_EXECUTOR runs tasks one at a time in order, so this marker runs only after every
		// task queued before it. The looper runs keep going until it does, which lets those tasks'
		// onPostExecute go through as well.
		android.os.AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		waitFor(done::get);
	}

	/** Does what shows a toast and waits for that toast, not one shown before it; gives its text. */
	public static String toast(Runnable action) {
		int before = ShadowToast.shownToastCount();
		action.run();
		waitFor(() -> ShadowToast.shownToastCount() > before);
		// Null when no new toast came within the 40 s wait.
		return ShadowToast.shownToastCount() > before ? ShadowToast.getTextOfLatestToast() : null;
	}

	/** Registers and logs in on the server as the app does, and stores the session as it does. */
	public String login(android.content.SharedPreferences pre) throws Exception {
		// The register answer gives the user and pass that the login call needs.
		JSONObject account = get("/tess/api/register.php?macid=test");
		JSONObject token = get("/tess/api/login-ips.php?user=" + account.getString("user") + "&pass="
				+ account.getString("pass"));
		// commit writes at once, so the app code run next already sees the token.
		pre.edit().putString("token", token.getString("token"))
				.putString("urlServer", "https://127.0.0.1:8443").commit();
		return token.getString("token");
	}

	private static JSONObject get(String path) throws Exception {
		java.net.URLConnection c = new java.net.URL("https://127.0.0.1:8443" + path).openConnection();
		return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
	}

	public static Intent next(Activity a) {
		// Consumes the intent: a second call returns the one started after it, or null.
		return shadowOf(a).getNextStartedActivity();
	}
}
