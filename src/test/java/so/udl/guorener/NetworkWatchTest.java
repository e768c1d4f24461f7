/*
 * Tests how the app reacts to losing and regaining the network. NetworkService opens
 * InteruptActivity once when the network drops and clears A_static_values.hasNetwork, and after
 * destroy it starts nothing. offlineMain builds MainActivity offline, which opens
 * InteruptActivity. From there, the check button returns online once the network is back. The
 * offline list opens MyOrdersNoNetworkActivity, and two back presses set MainActivity.finishApp,
 * so main finishes and stops NetworkService. Main's network-mode entry asks through
 * D_ToNetworkModeActivity; cancel keeps offline mode, and confirm reloads article 9.
 */
package so.udl.guorener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import so.udl.tools.MyDatabase;
import stubserver.StubServer;

/** J22 network watch and J23 back to network mode. */
public class NetworkWatchTest extends AppTestBase {

	/** NetworkService's timer thread outlives the test and reads this app's network: leave it connected. */
	@After
	public void reconnect() {
		setNetwork(true);
	}

	/**
	 * Uses findViewsWithText with FIND_VIEWS_WITH_TEXT, which matches views whose text contains
	 * the string, ignoring case. Only the first match is clicked, and with no match get(0) throws
	 * and fails the test.
	 */
	static void click(Activity activity, String text) {
		ArrayList<View> views = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
		views.get(0).performClick();
	}

	/** MainActivity as WelcomeActivity leaves it when started without a network: offline mode. */
	private ActivityController<MainActivity> offlineMain() throws Exception {
		server = StubServer.start();
		MyDatabase.getInstance().create_db();
		setNetwork(false);
		// Both the platform network state and the app's own static flag are switched off, because
		// MainActivity is built here without WelcomeActivity.
		A_static_values.hasNetwork = false;
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(InteruptActivity.class.getName(),
				shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
		return main;
	}

	@Test
	public void serviceOpensInteruptOnceWhenNetworkDrops() throws Exception {
		ServiceController<NetworkService> service = Robolectric.buildService(NetworkService.class).create();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		setNetwork(false);
		Intent[] started = new Intent[1];
		// The one-element array lets the lambda keep the started intent, since a lambda cannot
		// assign a local variable.
		waitFor(() -> (started[0] = app.getNextStartedActivity()) != null);
		assertEquals(InteruptActivity.class.getName(), started[0].getComponent().getClassName());
		assertFalse(A_static_values.hasNetwork);

		// Sleeping past 3.5 s and idling gives the service's timer further rounds while offline.
		// None of them may start a second InteruptActivity.
		Thread.sleep(3500);
		idle();
		assertNull(app.getNextStartedActivity());

		// once destroyed the service watches no more
		service.destroy();
		// The flag is set back by hand while the network is still off. Its staying true, with
		// nothing started, shows the destroyed service no longer checks.
		A_static_values.hasNetwork = true;
		Thread.sleep(3500);
		idle();
		assertNull(app.getNextStartedActivity());
		assertTrue(A_static_values.hasNetwork);
	}

	@Test
	public void examineReturnsOnlineOnceNetworkIsBack() throws Exception {
		ActivityController<MainActivity> main = offlineMain();
		// Pausing main leaves InteruptActivity in front, as when it is started over main.
		main.pause();
		InteruptActivity interupt = Robolectric.buildActivity(InteruptActivity.class).setup().get();

		click(interupt, "检查网络");
		// While still offline, the check shows the not-yet toast and keeps the screen open.
		assertEquals("网络还未恢复", ShadowToast.getTextOfLatestToast());
		assertFalse(interupt.isFinishing());

		setNetwork(true);
		click(interupt, "检查网络");
		assertEquals("网络已恢复连接", ShadowToast.getTextOfLatestToast());
		assertTrue(interupt.isFinishing());
		assertTrue(A_static_values.hasNetwork);

		// On resume, main reloads online and gets article 9 from the stub server.
		main.resume();
		waitFor(() -> main.get().list_article.size() == 1);
		assertEquals("9", main.get().list_article.get(0).get("aid"));
	}

	@Test
	public void interuptOffersOfflineListAndTwoBackPressesExit() throws Exception {
		ActivityController<MainActivity> main = offlineMain();
		main.pause();
		InteruptActivity interupt = Robolectric.buildActivity(InteruptActivity.class).setup().get();

		click(interupt, "离线列表");
		assertEquals(MyOrdersNoNetworkActivity.class.getName(),
				shadowOf(interupt).getNextStartedActivity().getComponent().getClassName());

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		interupt.dispatchKeyEvent(back);
		assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
		// finishApp is still false after the first press. The second press sets it along with
		// A_static_values.logout, and main acts on it when resumed.
		assertFalse(MainActivity.finishApp);
		interupt.dispatchKeyEvent(back);
		assertTrue(MainActivity.finishApp);
		assertTrue(A_static_values.logout);
		assertTrue(interupt.isFinishing());

		main.resume();
		assertTrue(main.get().isFinishing());
		assertEquals(NetworkService.class.getName(),
				shadowOf(main.get()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void toNetworkModeReloadsTheNewestArticle() throws Exception {
		ActivityController<MainActivity> main = offlineMain();
		click(main.get(), "联网模式");
		// With the network off, the entry only shows a toast and starts no dialog.
		assertEquals("未检测到网络连接", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main.get()).getNextStartedActivity());

		setNetwork(true);
		click(main.get(), "联网模式");
		Intent ask = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(D_ToNetworkModeActivity.class.getName(), ask.getComponent().getClassName());
		// The click with the network back also sets hasNetwork before asking.
		assertTrue(A_static_values.hasNetwork);

		// 取消 keeps the offline mode.
		main.pause();
		click(Robolectric.buildActivity(D_ToNetworkModeActivity.class, ask).setup().get(), "取消");
		main.resume();
		// After cancel, neither changeMode nor currentMode has turned true.
		assertFalse(A_static_values.changeMode);
		assertFalse(A_static_values.currentMode);

		main.pause();
		D_ToNetworkModeActivity dialog = Robolectric.buildActivity(D_ToNetworkModeActivity.class, ask).setup().get();
		click(dialog, "切换到联网模式");
		assertTrue(dialog.isFinishing());
		main.resume();
		waitFor(() -> main.get().list_article.size() == 1);
		assertEquals("9", main.get().list_article.get(0).get("aid"));
		assertTrue(A_static_values.currentMode);
	}
}
