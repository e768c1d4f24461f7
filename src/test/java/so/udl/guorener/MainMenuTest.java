/*
 * Tests the menu opened from the home icon on MainActivity's pager page. Its home entry finishes
 * the menu and shows the newest article again. Its settings entry leads to login while no user id
 * is set, and to SettingActivity once A_static_values.userId is set.
 */
package so.udl.guorener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

public class MainMenuTest extends OnlineTestBase {

	@Test
	public void homeIconMenuGoesHomeOrToSettings() throws Exception {
		server = StubServer.start();
		ActivityController<MainActivity> controller = startMain();
		MainActivity main = controller.get();
		older(main);
		page(main).findViewById(R.id.iv_main_viewpager_home).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(D_MainToSettingActivity.class.getName(), intent.getComponent().getClassName());

		D_MainToSettingActivity menu = Robolectric.buildActivity(D_MainToSettingActivity.class, intent).setup().get();
		// Main is paused while the menu is in front and resumed after the menu finishes, replaying
		// the return to it.
		controller.pause();
		byText(menu.getWindow().getDecorView(), "首页").performClick();
		assertTrue(menu.isFinishing());
		controller.resume();
		// The title check expects the newest article, which the home entry must have brought back.
		assertEquals("夏至前的晚风", text(page(main), R.id.tv_main_viewpager_title));

		// A fresh menu is built for each entry, because each click finishes the menu it was made
		// in.
		menu = Robolectric.buildActivity(D_MainToSettingActivity.class, intent).setup().get();
		byText(menu.getWindow().getDecorView(), "设置").performClick();
		assertEquals(LoginAndRegisterActivity.class.getName(),
				shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		assertTrue(menu.isFinishing());

		A_static_values.userId = "1";
		menu = Robolectric.buildActivity(D_MainToSettingActivity.class, intent).setup().get();
		byText(menu.getWindow().getDecorView(), "设置").performClick();
		assertEquals(SettingActivity.class.getName(),
				shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}
}
