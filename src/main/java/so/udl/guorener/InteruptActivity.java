/*
 * Shown while the network is unavailable. Its buttons recheck connectivity or open an offline
 * order list, and pressing back twice within 1.5 seconds exits the app by setting shared static
 * flags.
 */
package so.udl.guorener;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import so.udl.tools.NetworkExamine;
import so.udl.tools.ToastShow;

/**
 * @Description 网络中断时显示的Activity。
 */
public class InteruptActivity extends Activity {
	ToastShow toastShow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interupt_activity);
		toastShow = new ToastShow(InteruptActivity.this);
	}

	public void examine(View v) {
		NetworkExamine ne = NetworkExamine.getNetworkExamine();
		if (ne.isNetworkConnected(InteruptActivity.this)) {
			// Recovery is acted on only while A_static_values.hasNetwork is still false; the flags
			// are then updated and the screen closes. If the flag is already true, nothing happens
			// and the screen stays.
			if (!A_static_values.hasNetwork) {
				toastShow.toastShow("网络已恢复连接");
				A_static_values.hasNetwork = true;
				A_static_values.currentMode = false;
				A_static_values.changeMode = true;
				finish();
			}
		} else {
			toastShow.toastShow("网络还未恢复");
		}

	}

	public void noNetworkList(View v) {
		A_static_values.currentMode = false;
		Intent intent = new Intent(InteruptActivity.this,
				MyOrdersNoNetworkActivity.class);
		startActivity(intent);
	}
	public  boolean dispatchKeyEvent(KeyEvent event){

		boolean result;
		if( event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0 ){
			long newTime = System.currentTimeMillis();
			if( newTime - exitTime > 1500 ){
				toastShow.toastShow("再按一次返回键退出");
				exitTime = newTime;
				result = true;
			}else{
				result = super.dispatchKeyEvent(event);
				if( result ){
					A_static_values.logout = true;
					MainActivity.finishApp = true;
					finish();
				}
			}
		}else{
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}
	/**
	 * This starts at 0, so the first back press is always more than 1500 ms later and only shows
	 * the hint. A second press, for example 900 ms later, reaches the else branch.
	 */
	long exitTime = 0;

}
