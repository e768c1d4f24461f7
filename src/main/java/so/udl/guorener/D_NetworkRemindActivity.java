/*
 * A dialog-style activity shown for a network notice. Each button records the user's choice in
 * A_static_values.changeMode and closes; choosing to change mode also sets logout.
 */
package so.udl.guorener;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class D_NetworkRemindActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.network_remind_activity);
	}

	public void doNothing(View view) {
		A_static_values.changeMode = false;
		finish();
	}

	public void changeMode(View view) {
		A_static_values.changeMode = true;
		A_static_values.logout = true;
		finish();
	}
}
