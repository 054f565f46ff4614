/*
 * Sends an explicit broadcast to SwitchReceiver and checks that it starts CommonActivity as a new
 * task.
 */
package alliance.museum.brisc.net.cn.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** J18: a broadcast to the switch receiver opens CommonActivity. */
@RunWith(RobolectricTestRunner.class)
public class SwitchReceiverTest {
	@Test
	public void aBroadcastOpensCommonActivity() {
		Application app = RuntimeEnvironment.getApplication();
		// The intent names the receiver's class, so it reaches this receiver and no others.
		app.sendBroadcast(new Intent().setClassName(app, SwitchReceiver.class.getName()));
		// Broadcasts are delivered through the main looper, so nothing is received until it runs.
		ShadowLooper.idleMainLooper();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(CommonActivity.class.getName(), opened.getComponent().getClassName());
		// Masked to this one flag: other flags may be set. NEW_TASK is needed because the start
		// comes from a non-activity context.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
	}
}
