/*
 * An activity that loads articles into a ViewPager one at a time, each request keyed by a date
 * string. list_date starts with today's date as yyyyMMdd. Each ThreadGetLatest fetches the article
 * for the last entry in list_date, and a successful reply appends its own "date" value. That value
 * becomes the key for the next fetch, which starts when the user pages onto the trailing loading
 * page. handler_latest rebuilds the adapter after each reply, and a second back press within 1500
 * ms kills the process.
 */
package so.udl.guorener;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import so.udl.tools.ToastShow;
import so.udl.xml.SAXSubService;

public class CopyOfMainActivity extends Activity {
	List<Map<String, Object>> list_article;
	ViewPager viewPager;
	Handler handler_latest;
	Map<String, Object> map_latest;
	ProgressBar progressBar;
	ToastShow toastShow;
	List<String> list_date;
	/**
	 * Once set to true, it is never reset here; it stops further fetches and removes the trailing
	 * loading page.
	 */
	boolean no_more = false;
	long exitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_activity);

		init();

		handler_latest = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					toastShow.toastShow("请检查网络连接");
				} else if (msg.arg1 == list_date.size() - 1) {
					map_latest = (Map<String, Object>) msg.obj;
					String res = (String) map_latest.get("res");
					if (res.equals("0")) {
						toastShow.toastShow("获取数据失败");
					} else if (res.equals("2")) {
						toastShow.toastShow("没有更多了");
						no_more = true;
						AdapterMainViewPager adapter = new AdapterMainViewPager(
								CopyOfMainActivity.this, list_article, no_more);
						viewPager.setAdapter(adapter);
						viewPager.invalidate();
						viewPager.setCurrentItem(list_article.size() - 1);
					} else {
						String date = (String) map_latest.get("date");
						list_date.add(date);
						list_article.add(map_latest);

						// A reply with an empty or missing date gives no key for the next request,
						// so loading stops.
						if (date == null || date.equals("")) {
							no_more = true;
						}

						// A new adapter is built over the same list each time rather than
						// notifying the old one. The current item is then set back to the newest
						// article.
						AdapterMainViewPager adapter = new AdapterMainViewPager(
								CopyOfMainActivity.this, list_article, no_more);
						viewPager.setAdapter(adapter);
						viewPager.invalidate();
						viewPager.setCurrentItem(list_article.size() - 1);
					}
				}

				progressBar.setVisibility(View.GONE);
			}
		};

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageSelected(int position) {
				// Position list_article.size() is the loading page, which exists only while
				// no_more is false.
				if (!no_more && position == list_article.size()) {
					new Thread(new ThreadGetLatest(list_date.size() - 1)).start();
				}
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageScrollStateChanged(int arg0) {
			}
		});

		new Thread(new ThreadGetLatest(list_date.size() - 1)).start();
	}

	private void init() {
		toastShow = new ToastShow(CopyOfMainActivity.this);
		list_article = new ArrayList<Map<String, Object>>();
		list_date = new ArrayList<String>();

		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so 1 is added. The "00" format pads single digits, so
		// month index 2 becomes "03".
		int month = calendar.get(Calendar.MONTH) + 1;
		int date = calendar.get(Calendar.DATE);
		DecimalFormat df = new DecimalFormat("00");
		String time = year + df.format(month) + df.format(date);
		list_date.add(time);

		viewPager = (ViewPager) findViewById(R.id.vp_main);
		progressBar = (ProgressBar) findViewById(R.id.pb_main);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Coming back to this screen clears the shared logout flag.
		A_static_values.logout = false;
	}

	class ThreadGetLatest implements Runnable {
		int position;

		public ThreadGetLatest(int position) {
			this.position = position;
		}

		public void run() {
			Message msg = new Message();
			msg.what = 0;
			msg.arg1 = position;
			// position indexes list_date and is echoed back in arg1 so the handler can detect
			// stale replies.
			msg.obj = getLatest(list_date.get(position));
			if (msg.obj == null) {
				msg.what = 1;
			}
			handler_latest.sendMessage(msg);
		}
	}

	private Map<String, Object> getLatest(String date) {
		try {
			// The date is appended to the R.string.latest prefix. Any failure returns null, which
			// the thread reports as what == 1.
			URL url = new URL(getResources().getString(R.string.latest)
					+ "date=" + date);
			HttpURLConnection httpURLConnection = (HttpURLConnection) url
					.openConnection();
			httpURLConnection.setConnectTimeout(3000);
			httpURLConnection.setRequestMethod("POST");
			InputStream in = httpURLConnection.getInputStream();

			return SAXSubService.getLatestArticle(in);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag = true;
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)
				&& (event.getRepeatCount() == 0)) {
			long currentTime = System.currentTimeMillis();
			// Example: a press at t shows the toast and records t. A press at t+1000 is within
			// 1500 ms and exits, while a press at t+2000 shows the toast again and records the new
			// time.
			if (currentTime - exitTime > 1500) {
				toastShow.toastShow("再按一次返回键退出");
				exitTime = currentTime;
			} else {
				// The process is killed only if the default dispatch consumed the event.
				flag = super.dispatchKeyEvent(event);
				if (flag) {
					toastShow.toastCancel();
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}
		} else {
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}

}
