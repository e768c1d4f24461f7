/*
 * A started service that polls connectivity every 3 seconds on a Timer thread. When the connection
 * is gone while the static hasNetwork flag is still true, it clears the flag and messages a
 * Handler on the main thread. That Handler opens InteruptActivity. Clearing the flag means a
 * single outage triggers the screen once, until other code sets hasNetwork back to true.
 */
package so.udl.guorener;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

import so.udl.tools.NetworkExamine;

/**
 * 网络中断后自动展示InteruptActivity界面的Service
 * 
 *
 */
public class NetworkService extends Service {
	
	Handler handler_no_network;
	Timer timer;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service runs only when started.
		return null;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@SuppressWarnings("deprecation") @Override
	public void onCreate() {
		super.onCreate();
		
		handler_no_network = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Intent intent = new Intent(NetworkService.this, InteruptActivity.class);
				// NEW_TASK is needed because the activity is started from a Service context rather
				// than from an activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		};
		
		timer = new Timer();
		// Starts with no delay and repeats every 3000 ms until onDestroy cancels the timer.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// 每隔3秒检查一次，若当前无网络连接且之前有网络连接，则发送给handler一个消息
				if(NetworkExamine.getNetworkExamine().isNetworkConnected(NetworkService.this)||!A_static_values.hasNetwork){
					
				}else{
					A_static_values.hasNetwork = false;
					Message message = new Message();
					// The check runs on the Timer thread, so the activity is started through the
					// main-thread Handler.
					handler_no_network.sendMessage(message);
				}
			}
		}, 0, 3000);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		timer.cancel();
	}

}
