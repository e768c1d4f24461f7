/*
 * Splash screen that initializes shared static state and the database and restores a saved login.
 * After 2.5 seconds it records whether a network is present, opens MainActivity, closes itself and
 * starts NetworkService.
 */
package so.udl.guorener;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import so.udl.tools.MyDatabase;
import so.udl.tools.NetworkExamine;
import so.udl.tools.ToastShow;

public class WelcomeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_activity);
		A_static_values.init();
		MyDatabase.getInstance().create_db();
		// 读取偏好设置登陆历史信息
		SharedPreferences sp = getSharedPreferences("login",
				WelcomeActivity.MODE_PRIVATE);
		String nick = sp.getString("nick", "");
		String name = sp.getString("name", "");
		String userid = sp.getString("userid", "");
		// Restores the login only when both nick and user id are non-empty; name may still be
		// empty.
		if (!nick.equals("") && !userid.equals("")) {
			A_static_values.nick = nick;
			A_static_values.user = name;
			A_static_values.userId = userid;
		}
		// Created on the UI thread, so the delayed task runs there and can start activities and
		// show a toast.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				boolean isConnected = NetworkExamine
						.getNetworkExamine().isNetworkConnected(WelcomeActivity.this);
				if(isConnected){
					A_static_values.hasNetwork = true;
					// currentMode is true exactly when no connection was found, matching the
					// no-network toast below.
					A_static_values.currentMode = false;
				}else{
					A_static_values.hasNetwork = false;
					A_static_values.currentMode = true;
					new ToastShow(WelcomeActivity.this).toastShow("无网络连接，进入无网模式");
				}
				Intent intent = new Intent(WelcomeActivity.this,
						MainActivity.class);
				startActivity(intent);
				finish();
				startService(new Intent(WelcomeActivity.this, NetworkService.class));
			}
		}, 2500);
	}
}
