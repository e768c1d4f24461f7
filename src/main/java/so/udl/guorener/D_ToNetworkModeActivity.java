/*
 * A yes/no dialog for changing mode. changeMode sets the static flag A_static_values.changeMode to
 * true and closes, and doNothing closes without changing the flag.
 */
package so.udl.guorener;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class D_ToNetworkModeActivity extends Activity {
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.to_network_mode_activity);
	}
	
	public void doNothing (View v)
	{
		finish();
	}
	
	public void changeMode(View v)
	{	
		A_static_values.changeMode = true;
		finish();
	}

}
