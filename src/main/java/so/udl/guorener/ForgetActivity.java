/*
 * Asks the server to send a new password to an account named by phone number or email. reset
 * validates the input and then starts a worker thread, which POSTs the encoded account in the
 * query string to the reset_password URL from resources. The worker parses the XML reply into
 * map_return and sends what=0, or what=1 when nothing was parsed. The handler shows the matching
 * toast and dismisses the progress dialog.
 */
package so.udl.guorener;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import so.udl.tools.MyProgressDialog;
import so.udl.tools.ToastShow;
import so.udl.xml.SAXSubService;

public class ForgetActivity extends Activity {

	EditText et_user;
	
	String user;
	
	MyProgressDialog dialog;
	ToastShow toastShow;
	
	Handler handler_get_password;
	
	Map<String, Object> map_return;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_password_activity);
		
		init();
		
		handler_get_password = new Handler(){
			
			public void handleMessage(Message msg) {

				super.handleMessage(msg);

				if (msg.what==1) {
					toastShow.toastShow("请检查网络连接");
				}else {
					
					String res = (String) map_return.get("res");
					
					// Only "1" counts as success; every other value shows the failure toast.
					if (res.equals("1")) {
						toastShow.toastShow("新密码已成功发送");
					}else {
						toastShow.toastShow("获取密码失败");
					}
					
				}

				dialog.cancel();

			};
		};
		
	}

	private void init() {
		
		toastShow = new ToastShow(this);
		dialog = new MyProgressDialog(this);
		et_user = (EditText) findViewById(R.id.et_forget_password_user);
		
	}


	public void back(View v){
		this.finish();
	}
	public void reset(View v){
		user = et_user.getText().toString().trim();
		
		if (user.equals("")) {
			toastShow.toastShow("请输入手机号或邮箱");
		}else if(user.length()!=11&&!user.contains("@")){
			toastShow.toastShow("请输入正确的手机号或邮箱");
		}else{
			dialog.show();
			new Thread(new ThreadResetPassword()).start();
		}
	}
	
	class ThreadResetPassword implements Runnable{

		public void run() {

			Message msg = new Message();
			msg.what = 0;

			map_return = resetPassword();

			if (map_return==null) {
				msg.what = 1;
			}

			handler_get_password.sendMessage(msg);
			
		}
		
	}

	private Map<String, Object> resetPassword() {
		
		Map<String, Object> map_return = null;
		
		
		try {
			String url = getResources().getString(R.string.reset_password);
			
			// The resource string is joined directly to "user=", so it must already end with the
			// query separator.
			URL url_post = new URL(url+"user="+URLEncoder.encode(user, "UTF-8"));
			
			HttpURLConnection connection = (HttpURLConnection) url_post.openConnection();
			
			// Only connecting is limited to 3000 ms; reading the reply has no timeout set here.
			connection.setConnectTimeout(3000);
			connection.setRequestMethod("POST");
			
			InputStream inputStream = connection.getInputStream();
			
			map_return = SAXSubService.resetPassword(inputStream);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return 	map_return;
	}
}
