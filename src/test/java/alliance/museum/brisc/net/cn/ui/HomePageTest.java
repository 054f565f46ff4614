/*
 * Opens the museum's home-page screen through the History museum's goHome link and checks how its
 * tabs load web views; the config installs the RealTabs shadows for activity, host and spec.
 */
package alliance.museum.brisc.net.cn.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import alliance.museum.brisc.net.cn.R;
import alliance.museum.brisc.net.cn.RealTabs;
import alliance.museum.brisc.net.cn.Tess;

import android.webkit.WebView;
import android.widget.TabHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** J11: the museum's own web pages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en", shadows = { RealTabs.Activity.class, RealTabs.Host.class, RealTabs.Spec.class })
public class HomePageTest {
	@Rule
	public Tess tess = new Tess();

	@Test
	public void tabsLoadTheirPagesAndATabWithoutOneCantBePicked() {
		MuseumInfoActivity m = MuseumInfoTest.open(1);
		MuseumInfoTest.up(m.findViewById(R.id.goHome));
		// The intent from goHome carries the link extras that the tabs load.
		HomePageActivity p = Robolectric.buildActivity(HomePageActivity.class, Tess.next(m)).setup().get();
		TabHost tabs = p.getTabHost();
		assertEquals("http://www.history.example", shadowOf((WebView) p.findViewById(R.id.wv1)).getLastLoadedUrl());

		// Tabs are picked by touch. Moving to tab 1 loads its page into wv2 and blanks wv1.
		MuseumInfoTest.up(tabs.getTabWidget().getChildAt(1));
		// Runs the posted tab change before the checks.
		ShadowLooper.idleMainLooper();
		assertEquals(1, tabs.getCurrentTab());
		assertEquals("www.history.example/exhibits", shadowOf((WebView) p.findViewById(R.id.wv2)).getLastLoadedUrl());
		assertEquals("about:blank", shadowOf((WebView) p.findViewById(R.id.wv1)).getLastLoadedUrl());

		MuseumInfoTest.up(tabs.getTabWidget().getChildAt(2)); // this museum gives no info page
		ShadowLooper.idleMainLooper();
		// The selection stays on tab 1 rather than moving to a tab with nothing to load.
		assertEquals(1, tabs.getCurrentTab());
	}
}
