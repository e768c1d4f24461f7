/*
 * A small menu activity reached from the main screen. It either marks a return to home, opens
 * settings, or closes. Which settings screen opens depends on the login state and the current
 * network mode.
 */
package so.udl.guorener;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class D_MainToSettingActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_to_setting_activity);
	}

	public void home(View view) {
		// Sets a static flag on MainActivity before this dialog finishes.
		MainActivity.home = true;
		finish();
	}

	public void toSetting(View view) {
		// An empty userId means no one is logged in, so login opens instead of settings.
		// currentMode chooses between the online settings screen and the no-network one.
		if (A_static_values.userId.equals("")) {
			Intent intent = new Intent(D_MainToSettingActivity.this,
					LoginAndRegisterActivity.class);
			startActivity(intent);
		} else if (A_static_values.currentMode) {
			Intent intent = new Intent(D_MainToSettingActivity.this,
					SettingActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(D_MainToSettingActivity.this,
					SettingNoNetworkActivity.class);
			startActivity(intent);
		}
		finish();
	}

	public void back(View view) {
		finish();
	}
}
