/*
 * Tests the online start. WelcomeActivity copies the saved login preferences into A_static_values,
 * then opens MainActivity. MainActivity loads the newest article from the stub server, shows it on
 * pager item 1 and stores it in MyDatabase. forgetArticle clears article 9 first, so the stored
 * row must come from this launch. The second test builds MainActivity with no server running and
 * expects the check-network toast and a hidden progress bar.
 */
package so.udl.guorener;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import so.udl.tools.MyDatabase;
import stubserver.StubServer;

public class LaunchOnlineTest extends OnlineTestBase {

	@Test
	public void onlineLaunchShowsAndStoresTheNewestArticle() throws Exception {
		server = StubServer.start();
		forgetArticle("9");
		SharedPreferences sp = context().getSharedPreferences("login", Context.MODE_PRIVATE);
		sp.edit().putString("nick", "果果").putString("name", "13800000000").putString("userid", "7").commit();

		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// The preferences are removed right after creation, so the assertions show the values were
		// copied during creation. Removing them also keeps a logged-in user from leaking into
		// other tests.
		sp.edit().remove("nick").remove("name").remove("userid").commit();
		assertEquals("7", A_static_values.userId);
		assertEquals("果果", A_static_values.nick);
		idleFor(2500);
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		waitFor(() -> pager(main).getAdapter() != null);
		// The newest article is expected at item 1 of the pager, not item 0.
		assertEquals(1, pager(main).getCurrentItem());
		View page = page(main);
		assertEquals("夏至前的晚风", text(page, R.id.tv_main_viewpager_title));
		assertEquals("2014.06.10", text(page, R.id.tv_main_viewpager_time));
		assertEquals("夏至前的晚风", MyDatabase.getInstance().getDetailByAid("9").get("title"));
	}

	@Test
	public void unreachableServerAsksToCheckTheNetwork() {
		// false is the online mode here, so MainActivity tries the server, which this test never
		// starts.
		A_static_values.currentMode = false;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitForToast("请检查网络连接");
		assertEquals(View.GONE, main.findViewById(R.id.pb_main).getVisibility());
	}
}
