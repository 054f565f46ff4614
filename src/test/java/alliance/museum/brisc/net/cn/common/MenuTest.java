/*
 * Tests the five-item menu that the menu key opens on a CommonActivity. menu sends the key and
 * returns the newest alert dialog; pick clicks one item and returns the intent it started. The
 * first test goes through seal list, about, exit with its confirm dialog, and update, which
 * restarts the launcher for a new sync. The second picks Chinese and checks that the restarted
 * home shows Chinese texts.
 */
package alliance.museum.brisc.net.cn.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import alliance.museum.brisc.net.cn.R;
import alliance.museum.brisc.net.cn.Tess;
import alliance.museum.brisc.net.cn.ui.AllianceActivity;
import alliance.museum.brisc.net.cn.ui.HomeActivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** J4: the menu key on a CommonActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en")
public class MenuTest {
	@Rule
	public Tess tess = new Tess();

	private static AlertDialog menu(CommonActivity a) {
		// The key event goes straight to onKeyDown, not through a window, so only the activity's
		// own handling runs.
		a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static Intent pick(CommonActivity a, int item) {
		shadowOf(menu(a)).clickOnItem(item);
		return Tess.next(a);
	}

	@Test
	public void eachItemOpensItsScreen() {
		AllianceActivity launcher = Tess.sync();
		Intent toHome = Tess.next(launcher);
		HomeActivity h = Robolectric.buildActivity(HomeActivity.class, toHome).setup().get();
		AlertDialog m = menu(h);
		// Item order: 0 seal list, 1 about, 2 update data, 3 language, 4 exit.
		assertEquals(5, m.getListView().getAdapter().getCount());
		// Only the start of the label is checked; its parenthesised rest depends on the data.
		assertTrue(m.getListView().getAdapter().getItem(2).toString().startsWith("Update data ("));

		assertEquals(".ui.SealListActivity", pick(h, 0).getComponent().getShortClassName());
		assertEquals(".ui.AboutActivity", pick(h, 1).getComponent().getShortClassName());

		// exit: HomeActivity comes to the top and finishes
		shadowOf(menu(h)).clickOnItem(4);
		// Exit asks for confirmation first; the positive button goes ahead.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent exit = Tess.next(h);
		assertEquals(".ui.HomeActivity", exit.getComponent().getShortClassName());
		HomeActivity top = Robolectric.buildActivity(HomeActivity.class, exit).setup().get();
		// A HomeActivity started by the exit intent finishes as soon as it is set up.
		assertTrue(top.isFinishing());

		// update: back to the launcher, which syncs again and opens home
		Intent update = pick(h, 2);
		assertEquals(".ui.AllianceActivity", update.getComponent().getShortClassName());
		assertTrue(h.isFinishing());
		// The request count from before the second launcher, so the check below proves it talked
		// to the server again.
		int before = tess.server.requests.get();
		AllianceActivity again = Robolectric.buildActivity(AllianceActivity.class, update).setup().get();
		Tess.waitFor(again::isFinishing);
		assertTrue(tess.server.requests.get() > before);
		assertEquals(".ui.HomeActivity", Tess.next(again).getComponent().getShortClassName());
	}

	@Test
	public void theLanguageChoiceBringsHomeBackInThatLanguage() {
		AllianceActivity launcher = Tess.sync();
		HomeActivity h = Robolectric.buildActivity(HomeActivity.class, Tess.next(launcher)).setup().get();
		assertEquals("Browse", ((TextView) h.findViewById(R.id.browseBtn)).getText().toString());
		shadowOf(menu(h)).clickOnItem(3);
		// Item 0 of the language list is Chinese, stored as "zh".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("zh", PreferenceManager.getDefaultSharedPreferences(h).getString("language", ""));
		Intent back = Tess.next(h);
		HomeActivity zh = Robolectric.buildActivity(HomeActivity.class, back).setup().get();
		assertEquals("浏览", ((TextView) zh.findViewById(R.id.browseBtn)).getText().toString());
		// The city is shown in Chinese once the language changes.
		assertEquals("上海", ((TextView) zh.findViewById(R.id.tvCity)).getText().toString());
	}
}
