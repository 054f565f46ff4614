/*
 * Checks the licence dialog that AllianceActivity shows on first start. OK starts the sync and
 * stores acceptance under eula_20, so a second launch shows no new dialog. Cancel finishes the
 * activity and stores nothing. The dialog is read from ShadowAlertDialog, and the main looper is
 * idled after each button so the dismissal runs.
 */
package alliance.museum.brisc.net.cn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import alliance.museum.brisc.net.cn.R;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** J1: the licence on the launcher's first start. */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest {

	/**
	 * Builds a new AllianceActivity and runs it through create, start and resume on each call.
	 */
	private AllianceActivity launch() {
		ActivityController<AllianceActivity> c = Robolectric.buildActivity(AllianceActivity.class);
		return c.setup().get();
	}

	@Test
	@Config(qualifiers = "en")
	public void okStartsTheSyncAndIsRememberedForThisVersion() {
		AllianceActivity a = launch();
		AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(eula.isShowing());
		// The title carries the app name and version.
		assertEquals("Museum Alliance v2.1.0", shadowOf(eula).getTitle().toString());
		assertTrue(shadowOf(eula).getMessage().toString().startsWith("End User Licence Agreement"));

		eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the dismissal and the start of the sync run before the checks.
		ShadowLooper.idleMainLooper();
		assertFalse(eula.isShowing());
		assertEquals(View.VISIBLE, a.findViewById(R.id.llLoading).getVisibility());
		assertTrue(((TextView) a.findViewById(R.id.txt_connect_server)).getText().toString()
				.startsWith("Connecting to the server"));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(a).getBoolean("eula_20", false));

		// Clears the recorded dialogs so any dialog from the second launch would be the latest.
		// Only null, or the first dialog again, counts as no new licence.
		ShadowAlertDialog.reset();
		launch();
		AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(second == null || second == eula);
	}

	@Test
	public void chineseShowsTheChineseTextAndCancelFinishes() {
		// The language is set on the application before launch because the activity reads it when
		// created.
		PreferenceManager.getDefaultSharedPreferences(
				org.robolectric.RuntimeEnvironment.getApplication()).edit()
				.putString("language", "zh").commit();
		AllianceActivity a = launch();
		AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("博物馆联盟 v2.1.0", shadowOf(eula).getTitle().toString());
		assertTrue(shadowOf(eula).getMessage().toString().startsWith("最终用户许可协议"));

		eula.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(a.isFinishing());
		// Cancel leaves the acceptance flag unset.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(a).getBoolean("eula_20", false));
	}
}
