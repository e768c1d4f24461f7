/*
 * A dialog-style activity that asks the user to confirm subscribing to an article. On creation it
 * shows a progress dialog and starts ThreadGetEndDate. That thread stores the server reply in
 * map_end_date and messages handler_getenddate, which fills the prompt with the number of
 * remaining articles. yes sets DetailActivity.hasBought before closing, and cancel just closes.
 */
package so.udl.guorener;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import so.udl.tools.MyProgressDialog;
import so.udl.tools.ToastShow;
import so.udl.xml.SAXSubService;

public class D_BuyArticleActivity extends Activity {
	MyProgressDialog dialog;
	ToastShow toastShow;
	TextView tv_dialog_content;
	Handler handler_getenddate;
	Map<String, Object> map_end_date;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dialog_activity);

		init();

		// Bound to the creating thread's Looper. what == 1 means the request returned null, and in
		// that case map_end_date is not read.
		handler_getenddate = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					toastShow.toastShow("请检查网络连接");
				} else {
					String res = (String) map_end_date.get("res");
					// A res of "0" is treated as a server-side failure; any other value is treated
					// as success.
					if (res.equals("0")) {
						toastShow.toastShow("获取数据失败");
					} else {
						String end_date = (String) map_end_date
								.get("end_date");
						String remain = (String) map_end_date.get("remain");
						String date = null;
						if (end_date != null && !end_date.equals("")) {
							date = "您订阅的截止日期为："
									+ end_date;
						}
						// The prompt asks whether to subscribe to this article and says how many
						// more may be subscribed, using "remain".
						tv_dialog_content.setText("您还可以订阅" + remain
								+ "篇，确定订阅本篇？");
					}
				}
				dialog.cancel();
			}
		};

		dialog.show();
		new Thread(new ThreadGetEndDate()).start();
	}

	private void init() {
		toastShow = new ToastShow(this);
		dialog = new MyProgressDialog(this);

		tv_dialog_content = (TextView) findViewById(R.id.tv_dialog_content);
		tv_dialog_content.setText("");
	}

	class ThreadGetEndDate implements Runnable {

		public void run() {
			Message msg = new Message();
			msg.what = 0;

			// map_end_date is assigned before the message is sent, so the handler reads the fresh
			// value.
			map_end_date = getEndDate();

			if (map_end_date == null) {
				msg.what = 1;
			}
			handler_getenddate.sendMessage(msg);
		}
	}

	private Map<String, Object> getEndDate() {
		try {
			// The user id is appended directly to the R.string.get_end_date prefix. The call uses
			// POST with a 3-second connect timeout and returns null on any exception.
			URL url = new URL(getResources().getString(R.string.get_end_date)
					+ A_static_values.userId);

			HttpURLConnection httpURLConnection = (HttpURLConnection) url
					.openConnection();
			httpURLConnection.setConnectTimeout(3000);
			httpURLConnection.setRequestMethod("POST");
			InputStream in = httpURLConnection.getInputStream();

			return SAXSubService.getEndDate(in);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void cancel(View view) {
		finish();
	}

	public void yes(View view) {
		// Sets a static flag that DetailActivity can read after this dialog finishes.
		DetailActivity.hasBought = true;
		finish();
	}
}
