/*
 * Lets the current user set a new password. reset validates the two fields on the UI thread,
 * ThreadUpdatePassword calls the server on a worker thread, and handler_reset reports the result
 * and closes the progress dialog.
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

public class UpdatePasswordActivity extends Activity {
	EditText et_confirm, et_password;
	MyProgressDialog dialog;
	ToastShow toastShow;
	Handler handler_reset;
	Map<String, Object> map_return;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_password_activity);
		init();
		handler_reset = new Handler() {
			public void handleMessage(android.os.Message msg) {
				if (msg.what == 1) {
					toastShow.toastShow("请检查网络连接");
				} else {
					// Comparing from the literal side makes a missing res count as failure rather
					// than throw; only res "1" closes the screen.
					if("1".equals(map_return.get("res"))){
						toastShow.toastShow("修改密码成功");
						finish();
					}else{
						toastShow.toastShow("修改密码失败");
					}
				}
				dialog.cancel();
			};
		};
	}

	private void init() {
		toastShow = new ToastShow(UpdatePasswordActivity.this);
		dialog = new MyProgressDialog(UpdatePasswordActivity.this);
		et_confirm = (EditText) findViewById(R.id.et_update_password_confirm);
		et_password = (EditText) findViewById(R.id.et_update_password_password);
	}

	/**
	 * The password is URL-encoded as UTF-8, so characters such as & or spaces cannot break the
	 * query. Any exception returns null, which ThreadUpdatePassword turns into what 1.
	 */
	private Map<String, Object> updatePassword(String password) {
		Map<String, Object> map = null;
		InputStream inputStream;
		try {
			URL url = new URL(getResources().getString(R.string.update_password)
					+ "user=" + A_static_values.userId + "&pass="
					+ URLEncoder.encode(password, "UTF-8"));
			HttpURLConnection httpURLConnection = (HttpURLConnection) url
					.openConnection();
			httpURLConnection.setConnectTimeout(3000);
			httpURLConnection.setRequestMethod("POST");
			inputStream = httpURLConnection.getInputStream();
			map = SAXSubService.updatePassword(inputStream);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	public void back(View v) {
		finish();
	}

	/**
	 * Both fields are trimmed first, so whitespace-only input counts as empty. The checks run in
	 * order (empty password, empty confirm, mismatch), and only input that passes all of them is
	 * sent.
	 */
	public void reset(View v) {
		String password = et_password.getText().toString().trim();
		String confirm = et_confirm.getText().toString().trim();
		if (password.equals("")) {
			toastShow.toastShow("密码不能为空");
		} else if (confirm.equals("")) {
			toastShow.toastShow("确认密码不能为空");
		} else if (!confirm.equals(password)) {
			toastShow.toastShow("确认密码错误");
		} else {
			dialog.show();
			new Thread(new ThreadUpdatePassword(password)).start();
		}
	}

	class ThreadUpdatePassword implements Runnable {
		String password;

		public ThreadUpdatePassword(String password) {
			this.password = password;
		}

		@Override
		public void run() {
			Message msg = new Message();
			msg.what = 0;
			// map_return is assigned before sendMessage, so the handler reads this run's reply.
			map_return = updatePassword(password);
			if (map_return == null) {
				msg.what = 1;
			}
			handler_reset.sendMessage(msg);
		}
	}
}
