/*
 * Three Robolectric shadow classes, each bound to its framework class by @Implements, with no
 * methods of their own. Each one extends the shadow of its class's parent, or nothing, so no
 * tab-specific behaviour is shadowed.
 */
package alliance.museum.brisc.net.cn;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host setting: Robolectric's own shadows of TabActivity, TabHost and TabSpec replace the
 * framework's tabs with bare records (no tab content view), so a tabbed screen can't inflate
 * into its tabs. These empty shadows take their place and let the real framework code run.
 */
public class RealTabs {
	/**
	 * Extends the ActivityGroup shadow, so the behaviour TabActivity inherits from ActivityGroup
	 * keeps its usual shadow.
	 */
	@Implements(TabActivity.class)
	public static class Activity extends ShadowActivityGroup {
	}

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	/**
	 * Has no parent shadow class because TabSpec is a plain object, not a view or activity.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
