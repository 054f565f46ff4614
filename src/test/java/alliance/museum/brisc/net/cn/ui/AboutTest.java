/*
 * Reaches the About screen from home and checks its version text, its two images, the share
 * chooser and the more link.
 */
package alliance.museum.brisc.net.cn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import alliance.museum.brisc.net.cn.R;
import alliance.museum.brisc.net.cn.Tess;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J15: the About screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en")
public class AboutTest {
	@Rule
	public Tess tess = new Tess();

	@Test
	public void showsTheVersionSharesAndLinksToMore() {
		HomeActivity h = HomeTest.home();
		h.findViewById(R.id.flipperPic).performClick(); // the ad of no museum
		AboutActivity a = Robolectric.buildActivity(AboutActivity.class, Tess.next(h)).setup().get();
		// The version shown must equal the app's version name; bumping the version breaks this
		// assertion.
		assertEquals("2.1.0", ((TextView) a.findViewById(R.id.txt_vi)).getText().toString());
		assertTrue(((ImageView) a.findViewById(R.id.iv)).getDrawable() != null);
		assertTrue(((ImageView) a.findViewById(R.id.iv2)).getDrawable() != null);

		MuseumInfoTest.up(a.findViewById(R.id.btn_share));
		Intent share = Tess.next(a);
		// Share wraps a send intent in a chooser; the send intent travels as EXTRA_INTENT.
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Museum Alliance: the city museum guide"));

		MuseumInfoTest.up(a.findViewById(R.id.btn_more));
		// The more button opens this address as the started intent's data.
		assertEquals("http://www.example.com", Tess.next(a).getDataString());
	}
}
