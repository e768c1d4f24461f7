/*
 * Drives the account screens against a StubServer that is started before each test. Users are
 * created by a direct POST through register. Each flow then types into fields, clicks the view
 * found by its label and waits for the toast it produces. The "login" preferences are cleared
 * before and after every test so that a remembered login cannot carry over. Assertions check
 * A_static_values, the saved preferences and what the server recorded.
 */
package so.udl.guorener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** J6 log in, J7 register, J8 forgotten password, J9 change password, J10 feedback, J12 log out. */
public class AccountsTest extends AppTestBase {

	/**
	 * Eleven digits beginning with 1 are accepted as a phone number, while the ten-digit
	 * "1380000000" in the register test is refused.
	 */
	static final String NAME = "13800000000";

	@Before
	public void startServer() throws Exception {
		// Stored in the base class's field so that AppTestBase stops the server after the test.
		server = StubServer.start();
		prefs().edit().clear().commit();
	}

	@After
	public void clearLogin() {
		prefs().edit().clear().commit();
	}

	static SharedPreferences prefs() {
		return context().getSharedPreferences("login", Context.MODE_PRIVATE);
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Clicks the view showing this text and waits for the toast it leads to. */
	static void clickFor(Activity a, String label, String toast) {
		// Resetting first stops a toast from an earlier step from satisfying this wait.
		ShadowToast.reset();
		View v = byText(a.getWindow().getDecorView(), label);
		// performClick returns true only when a click listener ran, and the label serves as the
		// failure message.
		assertTrue(label, v.performClick());
		waitForToast(toast);
	}

	/** Logs in through the login screen and gives the screen back after the answer. */
	static LoginAndRegisterActivity login(String name, String pass, boolean remember, boolean auto, String toast) {
		LoginAndRegisterActivity a = Robolectric.buildActivity(LoginAndRegisterActivity.class).setup().get();
		type(a, R.id.et_lr_login_id, name);
		type(a, R.id.et_lr_login_password, pass);
		((CheckBox) a.findViewById(R.id.cb_login_remember)).setChecked(remember);
		((CheckBox) a.findViewById(R.id.cb_login_auto)).setChecked(auto);
		clickFor(a, "登录", toast);
		return a;
	}

	@Test
	public void logInKeepsTheLoginAndWelcomeRestoresIt() throws Exception {
		// On this fresh server the first registered user gets id "1", which the later assertions
		// expect.
		register(NAME, "pw1");
		login("", "pw1", true, true, "用户名不能为空");
		login(NAME, "bad", true, true, "用户名或密码错误");
		// A failed login leaves userId empty.
		assertEquals("", A_static_values.userId);

		LoginAndRegisterActivity a = login(NAME, "pw1", true, true, "登录成功");
		// A successful login finishes the login screen.
		assertTrue(a.isFinishing());
		assertEquals(NAME, A_static_values.user);
		assertEquals("1", A_static_values.userId);
		assertEquals("nick", A_static_values.nick);
		assertEquals(NAME, prefs().getString("name", null));
		assertEquals("1", prefs().getString("userid", null));
		assertEquals("nick", prefs().getString("nick", null));
		// With both boxes checked, name, userid, nick and password are all saved.
		assertEquals("pw1", prefs().getString("password", null));

		// init clears the static login, so WelcomeActivity must restore it from the preferences.
		A_static_values.init();
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		assertEquals(NAME, A_static_values.user);
		assertEquals("1", A_static_values.userId);
		assertEquals("nick", A_static_values.nick);
		// 登录页面读回保存的用户名和密码
		LoginAndRegisterActivity again = Robolectric.buildActivity(LoginAndRegisterActivity.class).setup().get();
		// The saved password is filled back into the login form.
		assertEquals("pw1", ((EditText) again.findViewById(R.id.et_lr_login_password)).getText().toString());
	}

	@Test
	public void logInWithoutTheChecksKeepsOnlyTheName() throws Exception {
		register(NAME, "pw1");
		login(NAME, "pw1", false, false, "登录成功");
		assertEquals("1", A_static_values.userId);
		assertEquals(NAME, prefs().getString("name", null));
		// Without the boxes, only the name is kept, and userid and password are saved as "". That
		// is why WelcomeActivity restores no user id below.
		assertEquals("", prefs().getString("userid", null));
		assertEquals("", prefs().getString("password", null));

		A_static_values.init();
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		assertEquals("", A_static_values.userId);
	}

	@Test
	public void registerChecksThePhoneAndRefusesATakenName() {
		LoginAndRegisterActivity a = Robolectric.buildActivity(LoginAndRegisterActivity.class).setup().get();
		((View) a.findViewById(R.id.iv_lr_register).getParent()).performClick();
		// Ten digits are refused as a phone number.
		type(a, R.id.et_lr_register_id, "1380000000");
		type(a, R.id.et_lr_register_password, "pw1");
		type(a, R.id.et_lr_register_password_confirm, "pw1");
		type(a, R.id.et_lr_register_nick, "小明");
		clickFor(a, "注册", "手机号有误");

		type(a, R.id.et_lr_register_id, NAME);
		clickFor(a, "注册", "注册成功");
		assertTrue(a.isFinishing());
		// Registering also logs the user in, with the nick that was typed in the form.
		assertEquals("1", A_static_values.userId);
		assertEquals("小明", A_static_values.nick);

		LoginAndRegisterActivity b = Robolectric.buildActivity(LoginAndRegisterActivity.class).setup().get();
		type(b, R.id.et_lr_register_id, NAME);
		type(b, R.id.et_lr_register_password, "pw2");
		type(b, R.id.et_lr_register_password_confirm, "pw2");
		type(b, R.id.et_lr_register_nick, "小红");
		// Registering the same name again is refused, and the screen stays open.
		clickFor(b, "注册", "用户名已存在");
		assertFalse(b.isFinishing());
	}

	@Test
	public void registerChecksTheMailAddressAndThePasswords() {
		LoginAndRegisterActivity a = Robolectric.buildActivity(LoginAndRegisterActivity.class).setup().get();
		type(a, R.id.et_lr_register_id, "someone@");
		type(a, R.id.et_lr_register_password, "pw1");
		type(a, R.id.et_lr_register_password_confirm, "pw1");
		type(a, R.id.et_lr_register_nick, "小明");
		clickFor(a, "注册", "邮箱地址有误");
		type(a, R.id.et_lr_register_id, "someone");
		clickFor(a, "注册", "邮箱地址有误");
		type(a, R.id.et_lr_register_id, "a@b.cn");
		type(a, R.id.et_lr_register_password_confirm, "pw2");
		clickFor(a, "注册", "确认密码与密码不符");
		type(a, R.id.et_lr_register_password_confirm, "pw1");
		clickFor(a, "注册", "注册成功");
	}

	@Test
	public void forgottenPasswordIsReplaced() throws Exception {
		register(NAME, "pw1");
		LoginAndRegisterActivity a = Robolectric.buildActivity(LoginAndRegisterActivity.class).setup().get();
		byText(a.getWindow().getDecorView(), "忘记密码").performClick();
		// The click only records the intent, so ForgetActivity is built from that captured intent.
		Intent next = shadowOf(a).getNextStartedActivity();
		ForgetActivity f = Robolectric.buildActivity(ForgetActivity.class, next).setup().get();
		clickFor(f, "重置密码", "请输入手机号或邮箱");
		type(f, R.id.et_forget_password_user, "13900000000");
		// A number the server does not know fails the reset.
		clickFor(f, "重置密码", "获取密码失败");
		type(f, R.id.et_forget_password_user, NAME);
		clickFor(f, "重置密码", "新密码已成功发送");

		login(NAME, "pw1", false, false, "用户名或密码错误");
		// After the reset the old password is refused and the one the server reports as
		// lastResetPassword logs in.
		login(NAME, server.lastResetPassword(), false, false, "登录成功");
	}

	@Test
	public void changedPasswordLogsIn() throws Exception {
		register(NAME, "pw1");
		login(NAME, "pw1", false, false, "登录成功");
		UpdatePasswordActivity u = Robolectric.buildActivity(UpdatePasswordActivity.class).setup().get();
		type(u, R.id.et_update_password_password, "new1");
		type(u, R.id.et_update_password_confirm, "new2");
		// A confirmation that does not match is refused before the change.
		clickFor(u, "确定", "确认密码错误");
		type(u, R.id.et_update_password_confirm, "new1");
		clickFor(u, "确定", "修改密码成功");
		assertTrue(u.isFinishing());

		login(NAME, "pw1", false, false, "用户名或密码错误");
		login(NAME, "new1", false, false, "登录成功");
	}

	@Test
	public void feedbackReachesTheServer() throws Exception {
		register(NAME, "pw1");
		login(NAME, "pw1", false, false, "登录成功");
		FeedbackActivity f = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		// The contact field is prefilled with the logged-in user name.
		assertEquals(NAME, ((EditText) f.findViewById(R.id.et_feedback_contact)).getText().toString());
		clickFor(f, "提交", "内容不能为空");
		type(f, R.id.et_feedback_content, "字太小");
		clickFor(f, "提交", "提交反馈成功");
		assertTrue(f.isFinishing());
		// The server recorded exactly one feedback, with the user id, the contact as link and the
		// content.
		assertEquals(1, server.feedback().size());
		Map<String, String> m = server.feedback().get(0);
		assertEquals("1", m.get("user"));
		assertEquals(NAME, m.get("link"));
		assertEquals("字太小", m.get("content"));
	}

	@Test
	public void noServerTellsToCheckTheNetwork() {
		// Nulled after stopping so that the base class does not stop it again.
		server.stop();
		server = null;
		login(NAME, "pw1", false, false, "请检查网络连接");
		FeedbackActivity f = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		type(f, R.id.et_feedback_contact, NAME);
		type(f, R.id.et_feedback_content, "字太小");
		clickFor(f, "提交", "请检查网络连接");
		assertFalse(f.isFinishing());
	}

	@Test
	public void logOutClearsTheLoginAndClosesSettings() throws Exception {
		register(NAME, "pw1");
		login(NAME, "pw1", true, true, "登录成功");
		ActivityController<SettingActivity> setting = Robolectric.buildActivity(SettingActivity.class).setup();
		byText(setting.get().getWindow().getDecorView(), "退出登录").performClick();
		Intent next = shadowOf(setting.get()).getNextStartedActivity();
		assertEquals(D_LogoutActivity.class.getName(), next.getComponent().getClassName());
		// Pausing settings lets the resume after logout run its onResume, which is asserted below
		// to finish it.
		setting.pause();

		D_LogoutActivity d = Robolectric.buildActivity(D_LogoutActivity.class, next).setup().get();
		byText(d.getWindow().getDecorView(), "确定").performClick();
		assertTrue(d.isFinishing());
		assertEquals("", A_static_values.user);
		assertEquals("", A_static_values.userId);
		assertEquals("", A_static_values.nick);
		assertTrue(A_static_values.logout);
		// Logout resets all four saved keys to "".
		for (String key : new String[] { "name", "userid", "nick", "password" }) {
			assertEquals(key, "", prefs().getString(key, null));
		}

		setting.resume();
		assertTrue(setting.get().isFinishing());
		// Starting MainActivity clears the logout flag again.
		Robolectric.buildActivity(MainActivity.class).setup();
		assertFalse(A_static_values.logout);
	}
}
