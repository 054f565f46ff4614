/*
 * Tests the full-screen image viewer, both when reached from a museum page and when given a path
 * directly. shown() builds ImageActivity from an intent and returns the ImageView in mainLL, and
 * bitmap() reads its decoded bitmap so sizes can be compared.
 */
package alliance.museum.brisc.net.cn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import alliance.museum.brisc.net.cn.R;
import alliance.museum.brisc.net.cn.Tess;
import alliance.museum.brisc.net.cn.common.GetURL;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** J10: the image viewer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageTest {
	@Rule
	public Tess tess = new Tess();

	/**
	 * The picture is the first child of mainLL.
	 */
	private static ImageView shown(Intent i) {
		ImageActivity a = Robolectric.buildActivity(ImageActivity.class, i).setup().get();
		return (ImageView) ((ViewGroup) a.findViewById(R.id.mainLL)).getChildAt(0);
	}

	/**
	 * The cast fails if the view holds anything other than a BitmapDrawable.
	 */
	private static Bitmap bitmap(ImageView v) {
		return ((BitmapDrawable) v.getDrawable()).getBitmap();
	}

	@Test
	public void showsTheMuseumPictureAndClosesOnTap() {
		MuseumInfoActivity m = MuseumInfoTest.open(1);
		Tess.waitFor(() -> m.findViewById(android.R.attr.theme).getVisibility() == android.view.View.GONE);
		((ViewGroup) m.findViewById(R.id.imagesLL)).getChildAt(0).performClick();
		// Clicking the first picture on museum 1's page starts the viewer.
		ImageView picture = shown(Tess.next(m));
		assertEquals(80, bitmap(picture).getWidth()); // the sample pictures are 80 x 60
		ImageActivity a = (ImageActivity) picture.getContext();
		// A tap on the picture finishes the viewer.
		picture.performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void aMissingOrBrokenFileShowsThePlaceholder() throws Exception {
		assertEquals(64, bitmap(shown(new Intent().putExtra("icon", GetURL.SDCARD + "nothing"))).getWidth()); // image_panorama
		File broken = new File(GetURL.SDCARD, "broken");
		// Makes sure the directory exists before writing.
		broken.getParentFile().mkdirs();
		// Text bytes do not decode as an image, so the viewer falls back to the same 64-pixel-wide
		// placeholder.
		Files.write(broken.toPath(), "not a picture".getBytes());
		assertEquals(64, bitmap(shown(new Intent().putExtra("icon", broken.getPath()))).getWidth());
	}
}
