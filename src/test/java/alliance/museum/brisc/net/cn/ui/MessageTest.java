/*
 * Checks the news screen opened from the home screen's first news title: the text shown, a double
 * tap on the body that opens the museum, and the close button. Both react to raw touch events,
 * sent one at a time with touch().
 */
package alliance.museum.brisc.net.cn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import alliance.museum.brisc.net.cn.R;
import alliance.museum.brisc.net.cn.Tess;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J5: a news item opened from the home screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en")
public class MessageTest {
	@Rule
	public Tess tess = new Tess();

	/**
	 * Sends one touch event of the given action at (1,1).
	 */
	private static void touch(View v, int action) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 1, 1, 0));
	}

	/**
	 * Opens the first news item through its title view on the home screen, then builds
	 * MessageActivity from the started intent.
	 */
	private MessageActivity open() {
		HomeActivity h = HomeTest.home();
		ViewFlipper news = h.findViewById(R.id.flipperScroll);
		((ViewGroup) ((ViewGroup) news.getChildAt(0)).getChildAt(0)).getChildAt(1).performClick();
		return Robolectric.buildActivity(MessageActivity.class, Tess.next(h)).setup().get();
	}

	@Test
	public void showsTheNewsAndADoubleTapOpensTheMuseum() {
		MessageActivity m = open();
		assertEquals("Bronze ware exhibition opens", ((TextView) m.findViewById(R.id.title)).getText().toString());
		// The museum name and the date are joined by two spaces.
		assertEquals("Shanghai History Museum  2023-11-10", ((TextView) m.findViewById(R.id.name)).getText().toString());
		assertEquals("Our bronze ware exhibition is open from today.", ((TextView) m.findViewById(R.id.info)).getText().toString());

		View info = m.findViewById(R.id.info);
		// One down and up do not finish the screen. The next down completes the double tap, starts
		// museum 1 and finishes.
		touch(info, MotionEvent.ACTION_DOWN);
		touch(info, MotionEvent.ACTION_UP);
		assertFalse(m.isFinishing());
		touch(info, MotionEvent.ACTION_DOWN);
		Intent museum = Tess.next(m);
		assertEquals(".ui.MuseumInfoActivity", museum.getComponent().getShortClassName());
		assertEquals("1", museum.getStringExtra("id"));
		assertTrue(m.isFinishing());
	}

	@Test
	public void theCloseButtonCloses() {
		MessageActivity m = open();
		View close = m.findViewById(R.id.exit);
		// The close button acts on the up event, not the down.
		touch(close, MotionEvent.ACTION_DOWN);
		assertFalse(m.isFinishing());
		touch(close, MotionEvent.ACTION_UP);
		assertTrue(m.isFinishing());
	}
}
