/*
 * With the network off, WelcomeActivity, after its delay, shows the no-network toast, starts
 * NetworkService and opens MainActivity. MainActivity built from that intent starts
 * InteruptActivity at once.
 */
package so.udl.guorener;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LaunchOfflineTest extends AppTestBase {

	@Test
	public void offlineLaunchOpensMainInNoNetworkMode() {
		setNetwork(false);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Lets 2.5 s of the welcome screen's timing run before inspecting what it started.
		idleFor(2500);

		assertEquals("无网络连接，进入无网模式", ShadowToast.getTextOfLatestToast());
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(NetworkService.class.getName(),
				shadowOf(welcome).getNextStartedService().getComponent().getClassName());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		Intent interupt = shadowOf(main).getNextStartedActivity();
		assertEquals(InteruptActivity.class.getName(), interupt.getComponent().getClassName());
	}
}
