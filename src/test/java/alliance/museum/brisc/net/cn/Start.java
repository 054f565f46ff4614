/*
 * A JUnit entry point that walks the app's start-up screens one after another. It stores the
 * language preference, starts the local server on 8443 and builds the launcher, then clicks OK on
 * the licence dialog. It then follows up to five started-activity intents, building each target
 * activity and letting it run for 1.5 s. For every screen, print prints the visible texts and
 * saves a PNG. The server is stopped in finally even when a step throws.
 */
package alliance.museum.brisc.net.cn;

import static org.robolectric.Shadows.shadowOf;

import alliance.museum.brisc.net.cn.ui.AllianceActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import tess.TessServer;

/**
 * The start command's host (not a test): starts the server stand-in, opens the launcher under
 * Robolectric, accepts the licence as a user would, lets the sync run and prints each screen
 * that opens with its visible texts, with a PNG of each under target/screens/.
 *   mvn -B test -Dtest=Start          (-Dlang=zh for Chinese)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {
	/**
	 * Counts the PNGs written so far, giving the numbered file-name prefix that keeps them in
	 * screen order.
	 */
	private int shot;

	@Test
	public void run() throws Exception {
		// The language must be stored before the launcher is built, since it is read while the
		// activities start.
		android.preference.PreferenceManager.getDefaultSharedPreferences(
				org.robolectric.RuntimeEnvironment.getApplication()).edit()
				.putString("language", System.getProperty("lang", "en")).commit();
		TessServer server = TessServer.start(8443, TessServer.sampleData());
		try {
			Activity launcher = Robolectric.buildActivity(AllianceActivity.class).setup().get();
			Activity a = launcher;
			// The latest dialog is taken to be the licence; if none was shown this throws, and the
			// server is still stopped in finally.
			Dialog eula = ShadowDialog.getLatestDialog();
			print("licence", eula.getWindow().getDecorView());
			((AlertDialog) eula).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Waits up to 40 s until the launcher has started its next activity, which ends the
			// sync.
			Tess.waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
			print("loading", a.getWindow().getDecorView());
			for (int i = 0; i < 5; i++) {
				// getNextStartedActivity takes the intent off the shadow's queue. A null here
				// means this screen started nothing more and ends the walk.
				Intent next = shadowOf(a).getNextStartedActivity();
				if (next == null)
					break;
				// The target class is loaded from the intent's component and built with that same
				// intent, so its extras reach it.
				a = Robolectric.buildActivity(
						Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
						.setup().get();
				// The condition never holds, so this just runs the main looper for about 1.5 s to
				// let the screen load.
				Tess.waitFor(() -> false, 1500);
				print(a.getClass().getSimpleName(), a.getWindow().getDecorView());
				Dialog d = ShadowDialog.getLatestDialog();
				// A dialog is printed only when one is still showing and it is not the licence,
				// which getLatestDialog would otherwise keep returning.
				if (d != null && d.isShowing() && d != eula)
					print(a.getClass().getSimpleName() + " dialog", d.getWindow().getDecorView());
			}
		} finally {
			server.stop();
		}
	}

	private void print(String name, View root) throws Exception {
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		System.out.println("=== screen: " + name + " ===" + texts);
		// A view with no size yet has nothing to draw, so only its texts are printed.
		if (root.getWidth() > 0 && root.getHeight() > 0) {
			Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(b));
			File dir = new File("target/screens");
			dir.mkdirs();
			// Shot number and name with spaces turned into dashes: the third shot of "HomeActivity
			// dialog" becomes 03-HomeActivity-dialog.png.
			File png = new File(dir, String.format("%02d-%s.png", ++shot, name.replace(' ', '-')));
			try (FileOutputStream out = new FileOutputStream(png)) {
				b.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("    (" + png + ")");
		}
	}

	private static void collect(View v, StringBuilder out) {
		// isShown is false when this view or any ancestor is hidden, so a hidden subtree adds no
		// text at all.
		if (!v.isShown())
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.append("\n    ").append(((TextView) v).getText().toString().replace("\n", "\n    "));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}
}
