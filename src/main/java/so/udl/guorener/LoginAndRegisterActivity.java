/*
 * Lets a user log in or register, switching between two panels on one screen. Each action
 * validates its fields, fills a send map, shows the progress dialog and runs a worker thread. That
 * thread posts the map to a URL taken from string resources via PostForInfo and parses the reply
 * with SAXSubService into a receive map. It then messages its handler, which on the main thread
 * reads the "res" code, stores user, userid and nick in A_static_values on success and closes the
 * screen. The "login" preferences prefill the login fields and are rewritten after each successful
 * login.
 */
package so.udl.guorener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import so.udl.tools.MyProgressDialog;
import so.udl.tools.PostForInfo;
import so.udl.tools.ToastShow;
import so.udl.xml.SAXSubService;

/**
 * @Description 登陆和注册的Activity。
 */
public class LoginAndRegisterActivity extends Activity {
	EditText et_login_id;// 登陆名
	EditText et_login_password;// 登陆密码
	EditText et_register_id;// 注册登陆名
	EditText et_register_password;// 注册登陆密码
	EditText et_register_confirm;// 确认密码
	EditText et_register_nick;// 用户昵称

	CheckBox cb_remember;// 记住密码
	CheckBox cb_auto;// 自动登陆
	LinearLayout ll_login;// 登陆界面
	LinearLayout ll_register;// 注册界面
	ImageView iv_login, iv_register;
	ToastShow toastShow;
	MyProgressDialog dialog;
	Map<String, Object> map_login_send;// 存储登陆信息。
	/**
	 * The receive maps are assigned on the worker thread just before it sends its message, so the
	 * handler reads them only after that assignment. A null map means no usable reply.
	 */
	Map<String, Object> map_login_receive;// 存储接收消息
	Map<String, Object> map_register_send;// 存储注册信息
	Map<String, Object> map_register_receive;// 存储返回消息
	SharedPreferences sp;
	Handler handler_login;
	Handler handler_register;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_register_activity);
		init();

		handler_register = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				// what 1 means getRegisterReturnInfo returned null, either because there was no
				// response stream or because parsing threw. Otherwise "res" is "0" for failure,
				// "1" for success and "2" for a name already taken. Any other res shows no toast,
				// but the dialog is still cancelled below.
				if (msg.what == 1) {// 无网络出错处理
					toastShow.toastShow("请检查网络连接");
				} else {
					String str_res = (String) map_register_receive.get("res");
					if (str_res.equals("0")) {
						toastShow.toastShow("获取数据失败");
					} else if (str_res.equals("1")) {
						toastShow.toastShow("注册成功");
						String user = (String) map_register_receive.get("user");
						String userid = (String) map_register_receive
								.get("userid");
						String nick = (String) map_register_receive.get("nick");
						A_static_values.user = user;
						A_static_values.userId = userid;
						A_static_values.nick = nick;
						finish();// 关闭此Activity
					} else if (str_res.equals("2")) {
						toastShow.toastShow("用户名已存在");
					}
				}
				dialog.cancel();
			};
		};
		handler_login = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					toastShow.toastShow("请检查网络连接");
				} else {
					String str_res = (String) map_login_receive.get("res");
					if (str_res.equals("0")) {
						toastShow.toastShow("获取数据失败");
					} else if (str_res.equals("1")) {
						toastShow.toastShow("登录成功");
						String user = (String) map_login_receive.get("user");
						String userid = (String) map_login_receive.get("userid");
						String nick = (String) map_login_receive.get("nick");
						A_static_values.user = user;
						A_static_values.userId = userid;
						A_static_values.nick = nick;
						// finish only schedules the close, so the preference writes below still
						// run in this call.
						finish();// 关闭此Activity
						SharedPreferences.Editor edit = sp.edit();
						edit.putString("name", user);
						// The name is always saved. userid and nick are kept only when auto login
						// is checked; otherwise they are overwritten with "", which clears values
						// from an earlier login.
						if (cb_auto.isChecked()) {
							edit.putString("userid", userid);
							edit.putString("nick", nick);
						} else {
							edit.putString("userid", "");
							edit.putString("nick", "");
						}

						// This saved password is what init puts back into the password field next
						// time. Leaving remember unchecked stores "".
						if (cb_remember.isChecked()) {
							edit.putString("password", et_login_password
									.getText().toString().trim());
						} else {
							edit.putString("password", "");
						}
						edit.commit();
					} else if (str_res.equals("2")) {
						toastShow.toastShow("用户名或密码错误");
					}
				}
				dialog.cancel();
			};
		};
	}

	/** 初始化 */
	private void init() {
		// Missing keys fall back to "", so on a first launch the login fields start empty.
		sp = getSharedPreferences("login", Context.MODE_PRIVATE);
		String user = sp.getString("name", "");
		String pass = sp.getString("password", "");

		toastShow = new ToastShow(LoginAndRegisterActivity.this);
		dialog = new MyProgressDialog(this);
		map_login_send = new HashMap<String, Object>();
		map_register_send = new HashMap<String, Object>();
		ll_login = (LinearLayout) findViewById(R.id.ll_lr_login);
		ll_register = (LinearLayout) findViewById(R.id.ll_lr_register);
		iv_login = (ImageView) findViewById(R.id.iv_lr_login);
		iv_register = (ImageView) findViewById(R.id.iv_lr_register);
		et_login_id = (EditText) findViewById(R.id.et_lr_login_id);
		et_login_password = (EditText) findViewById(R.id.et_lr_login_password);
		et_register_id = (EditText) findViewById(R.id.et_lr_register_id);
		et_register_password = (EditText) findViewById(R.id.et_lr_register_password);
		et_register_confirm = (EditText) findViewById(R.id.et_lr_register_password_confirm);
		et_register_nick = (EditText) findViewById(R.id.et_lr_register_nick);
		cb_remember = (CheckBox) findViewById(R.id.cb_login_remember);
		cb_auto = (CheckBox) findViewById(R.id.cb_login_auto);
		et_login_id.setText(user);
		et_login_password.setText(pass);
	}

	private Map<String, Object> getLoginReturnInfo() {
		// Returns null both when PostForInfo gives no stream and when parsing throws, because map
		// keeps its initial null. ThreadLogin turns that null into what 1.
		Map<String, Object> map = null;
		String uri = getResources().getString(R.string.login);
		InputStream is = PostForInfo.http(uri, map_login_send);
		if (is == null) {
			map = null;
		} else {
			try {
				map = SAXSubService.readLoginInfo(is); // 将登陆返回数据放入map
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	private Map<String, Object> getRegisterReturnInfo() {
		Map<String, Object> map = null;
		String uri = getResources().getString(R.string.register);
		InputStream is = PostForInfo.http(uri, map_register_send);
		if (is == null) {
			map = null;
		} else {
			try {
				map = SAXSubService.readRegisterInfo(is); // 将注册返回数据放入map
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	/** 返回到前一Activity */
	public void back(View v) {
		finish();
	}

	/** 切换到登陆页面 */
	public void changeToLogin(View v) {
		// INVISIBLE keeps the hidden panel's space in the layout, and the on/off images mark which
		// tab is active.
		ll_login.setVisibility(View.VISIBLE);
		ll_register.setVisibility(View.INVISIBLE);
		iv_login.setImageResource(R.drawable.item_login_on);
		iv_register.setImageResource(R.drawable.item_register_off);
	}

	/** 切换到注册页面 */
	public void changeToRegister(View v) {
		ll_login.setVisibility(View.INVISIBLE);
		ll_register.setVisibility(View.VISIBLE);
		iv_login.setImageResource(R.drawable.item_login_off);
		iv_register.setImageResource(R.drawable.item_register_on);
	}

	/**
	 * @Description 线程-登录
	 */
	class ThreadLogin implements Runnable {
		@Override
		public void run() {
			Message msg = new Message();
			// 0 is the default result; it becomes 1 only when no map came back, and the handler
			// reports that as a network problem.
			msg.what = 0;
			// 获取login返回值
			map_login_receive = getLoginReturnInfo();
			if (map_login_receive == null) {
				msg.what = 1;
			}
			handler_login.sendMessage(msg);
		}
	}

	/**
	 * @Description 线程-注册
	 */
	class ThreadRegister implements Runnable {
		@Override
		public void run() {
			Message msg = new Message();
			msg.what = 0;
			// 获取register返回值
			map_register_receive = getRegisterReturnInfo();
			if (map_register_receive == null) {
				msg.what = 1;
			}
			handler_register.sendMessage(msg);
		}
	}

	/** 登陆:user电话号码或邮箱;psw密码. */
	public void login(View v) {
		String user = et_login_id.getText().toString().trim();
		String psw = et_login_password.getText().toString().trim();
		if (user.equals("")) {
			toastShow.toastShow("用户名不能为空");
		} else if (psw.equals("")) {
			toastShow.toastShow("密码不能为空");
		} else {
			// The login request sends the keys "name" and "pass". The dialog is shown before the
			// thread starts and is cancelled by handler_login.
			map_login_send.put("name", user);
			map_login_send.put("pass", psw);
			dialog.show();
			new Thread(new ThreadLogin()).start();
		}
	}

	/** 忘记密码 */
	public void forget(View v) {
		Intent intent = new Intent(LoginAndRegisterActivity.this,
				ForgetActivity.class);
		startActivity(intent);
	}

	/** 注册:user电话号码或邮箱;psw密码;psw_again重复密码. */
	public void register(View v) {
		String user = et_register_id.getText().toString().trim();
		String psw = et_register_password.getText().toString().trim();
		String psw_again = et_register_confirm.getText().toString().trim();
		String nick = et_register_nick.getText().toString().trim();
		if (user.equals("")) {
			toastShow.toastShow("用户名不能为空");
		} else if (psw.equals("")) {
			toastShow.toastShow("密码不能为空");
		} else if (psw_again.equals("")) {
			toastShow.toastShow("确认密码不能为空");
		} else if (nick.equals("")) {
			toastShow.toastShow("昵称不能为空");
		} else if (!psw.equals(psw_again)) {
			toastShow.toastShow("确认密码与密码不符");
		} else if (user.contains("@") && (user.endsWith("@") || user.startsWith("@"))) {
			toastShow.toastShow("邮箱地址有误");
		} else if (isNum(user) && user.length() != 11) {
			toastShow.toastShow("手机号有误");
		} else if (!isNum(user) && !user.contains("@")) {
			toastShow.toastShow("邮箱地址有误");
		} else {
			map_register_send.put("name", user);// name为用户名，pass为密码，nick为用户昵称.
			map_register_send.put("pass", psw);
			map_register_send.put("nick", nick);
			dialog.show();
			new Thread(new ThreadRegister()).start();
		}
	}

	/**
	 * Matches an optional sign followed by digits with an optional fractional part, or by a bare
	 * fraction such as ".5". So "+123" and "1.5" both count as numbers.
	 */
	private boolean isNum(String str) {
		return str.matches("^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+))?)$");
	}

}
