/*
 * A dialog-style activity that confirms logging out. yes resets the shared static values, marks a
 * logout, and blanks the stored name, user id, nickname and password in the "login" preferences
 * before closing.
 */
package so.udl.guorener;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class D_LogoutActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_activity);

		TextView tv_dialog_content = (TextView) findViewById(R.id.tv_dialog_content);
		tv_dialog_content.setText("退出登陆");
	}

	public void cancel(View view) {
		finish();
	}

	public void yes(View view) {
		A_static_values.init();
		// Set after init(), so init() does not clear it. CopyOfMainActivity's onResume clears it
		// again.
		A_static_values.logout = true;
		SharedPreferences sp = D_LogoutActivity.this.getSharedPreferences("login", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("name", "");
		editor.putString("userid", "");
		editor.putString("nick", "");
		editor.putString("password", "");
		// commit writes the blanked values synchronously before the dialog closes.
		editor.commit();
		finish();
	}
}
