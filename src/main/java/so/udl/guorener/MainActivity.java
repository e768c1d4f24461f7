/*
 * Shows one article per ViewPager page and, in network mode, loads articles one at a time going
 * back in time. list_date holds the date to ask for next. A ThreadGetLatest worker calls getLatest
 * off the main thread, and handler_latest on the main thread adds the reply to list_article and
 * rebuilds the adapter. Swiping to page 0 starts the next fetch until no_more is set. onResume
 * reads static flags set by other screens to exit the app, jump home, or swap between the network
 * feed and articles stored in MyDatabase.
 */
package so.udl.guorener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import so.udl.tools.MyDatabase;
import so.udl.tools.NetworkExamine;
import so.udl.tools.ToastShow;
import so.udl.xml.SAXSubService;

public class MainActivity extends Activity {
	ViewPager viewPager;

	ProgressBar progressBar;
	/**
	 * Created in onCreate on the main thread, so handleMessage runs there and may touch views.
	 * what 1 means the fetch returned null; what 0 means obj holds the parsed reply, and arg1 the
	 * index of the date it asked for.
	 */
	Handler handler_latest;
	/**
	 * Set once the server answers res 2 or a reply carries no date; it stops a swipe to page 0
	 * from fetching and is passed to each new adapter.
	 */
	boolean no_more = false;
	Map<String, Object> map_latest;
	List<Map<String, Object>> list_article;
	/**
	 * Dates to request; the last entry is the next date to fetch, and each successful reply
	 * appends its own date.
	 */
	List<String> list_date;
	ToastShow toastShow;
	ImageView iv_introduce;
	ImageView iv_to_home;
	/**
	 * Static flags read in onResume: home jumps to the newest page and is then cleared, and
	 * finishApp ends the process.
	 */
	public static boolean home = false;
	public static boolean finishApp = false;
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
					// A reply to a date already answered is dropped, so its article is not added twice.
					map_latest = (Map<String, Object>) msg.obj;
					String res = (String) map_latest.get("res");
					// res 0 is a failed fetch and changes nothing, res 2 means there is no older
					// article, and any other value carries an article.
					if (res.equals("0")) {
						toastShow.toastShow("获取数据失败");
					} else if (res.equals("2")) {
						toastShow.toastShow("没有更多了");
						no_more = true;
						AdapterMainViewPager adapter = new AdapterMainViewPager(
								MainActivity.this, list_article, no_more);
						viewPager.setAdapter(adapter);
						viewPager.invalidate();
						viewPager.setCurrentItem(0);
					} else {
						String date = (String) map_latest.get("date");
						list_date.add(date);
						// Older articles go to the front, so the newest stays on the last page;
						// page 1 is the article just added while the loading page still sits at 0.
						list_article.add(0, map_latest);
						if (date == null || date.equals("")) {
							no_more = true;
						}
						AdapterMainViewPager adapter = new AdapterMainViewPager(
								MainActivity.this, list_article, no_more);
						viewPager.setAdapter(adapter);
						viewPager.invalidate();
						viewPager.setCurrentItem(1);
					}
				}
				// Runs for every message, including failures and replies dropped by the date
				// check, so the spinner goes away after any reply.
				progressBar.setVisibility(View.GONE);
			}

		};
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// The last page is the newest article, home, where the home button is hidden. For
				// example, 3 articles make page 3 home, or page 2 once no_more drops the loading page.
				if (position == viewPager.getAdapter().getCount() - 1) {
					iv_to_home.setVisibility(View.INVISIBLE);
				} else {
					iv_to_home.setVisibility(View.VISIBLE);
				}
				if (no_more) {
					return;
				}
				if (position == 0) {
					// Asks for the date at the end of list_date, which the previous successful
					// reply added.
					new Thread(new ThreadGetLatest(list_date.size() - 1))
							.start();
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	private void init() {
		toastShow = new ToastShow(this);
		list_article = new ArrayList<Map<String, Object>>();
		list_date = new ArrayList<String>();
		// Seeds the first request with an empty date, so index 0 exists when the first fetch runs.
		list_date.add("");
		viewPager = (ViewPager) findViewById(R.id.vp_main);
		progressBar = (ProgressBar) findViewById(R.id.pb_main);
		iv_introduce = (ImageView) findViewById(R.id.iv_main_introduce);
		iv_to_home = (ImageView) findViewById(R.id.iv_main_tohome);
		iv_to_home.setVisibility(View.INVISIBLE);
		SharedPreferences sp = getSharedPreferences("login", Context.MODE_PRIVATE);
		// first defaults to true, so the introduction image stays visible only on the first
		// launch; the flag is written back at once with commit.
		boolean first = sp.getBoolean("first", true);
		if(!first){
			iv_introduce.setVisibility(View.GONE);
		}else{
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("first", false);
			editor.commit();
		}
		// Stored values 0, 1 and 2 select day, night and green mode; any other value leaves
		// ReadingMode as it was.
		int readMode = sp.getInt("mode", 0);
		if(readMode == 0){
			A_static_values.ReadingMode = A_static_values.ReadMode.DAY_MODE;
		}else if(readMode == 1){
			A_static_values.ReadingMode = A_static_values.ReadMode.NIGHT_MODE;
		}else if(readMode == 2){
			A_static_values.ReadingMode = A_static_values.ReadMode.GREEN_MODE;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		A_static_values.logout = false;
		// finishApp is not reset here, so once it is set, each resume of this activity stops
		// NetworkService and kills the process.
		if(finishApp){
			finish();
			stopService(new Intent(this, NetworkService.class));
			toastShow.toastCancel();
			android.os.Process.killProcess(android.os.Process.myPid());
		}else{
			if(home){
				// Any exception, such as no adapter being set yet, is ignored, and home is still
				// cleared.
				try {
					viewPager.setCurrentItem(viewPager.getAdapter().getCount()-1,false); 
				} catch (Exception e) {
				}
				home = false;
			}
			// changeMode marks a pending switch and currentMode the mode being left: true means
			// leaving the network feed for stored articles, false means going back to the network
			// feed.
			if(A_static_values.currentMode&&A_static_values.changeMode){
				list_article = new ArrayList<Map<String,Object>>();
				list_date = new ArrayList<String>();
				// no_more keeps a swipe to page 0 from starting network fetches while stored
				// articles are shown.
				no_more = true;
				list_article = MyDatabase.getInstance().getArticles();
				AdapterMainViewPagerNoNetwork adapter = new AdapterMainViewPagerNoNetwork(list_article,this);
				viewPager.setAdapter(adapter);
				try {
					viewPager.setCurrentItem(adapter.getCount()-1); 
				} catch (Exception e) {
				}
				progressBar.setVisibility(View.GONE);
				A_static_values.currentMode = false;
				A_static_values.changeMode = false;
				Intent intent = new Intent(MainActivity.this,InteruptActivity.class);
				startActivity(intent);
			}else if(!A_static_values.currentMode&&A_static_values.changeMode){
				list_article = new ArrayList<Map<String,Object>>();
				list_date = new ArrayList<String>();
				no_more = false;
				// Re-seeds the empty date so the feed starts over from index 0, as it does in
				// init.
				list_date.add("");
				new Thread(new ThreadGetLatest(list_date.size() - 1)).start();
				A_static_values.currentMode = true;
				A_static_values.changeMode = false;
			}
		}
	}

	/**
	 * Appends the date to the URL from the latest string resource and sends a POST with a 3 second
	 * connect timeout. Any exception, such as a timeout or parse error, is printed and becomes
	 * null, which the worker reports as what 1.
	 */
	private Map<String, Object> getLatest(String date) {
		URL url;
		try {
			String url_latest = getResources().getString(R.string.latest);
			url = new URL(url_latest + "date=" + date);
			HttpURLConnection httpURLConnection = (HttpURLConnection) url
					.openConnection();
			httpURLConnection.setConnectTimeout(3000);
			httpURLConnection.setRequestMethod("POST");
			InputStream inputStream = httpURLConnection.getInputStream();
			return SAXSubService.getLatestArticle(inputStream);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	class ThreadGetLatest implements Runnable {
		int position;

		public ThreadGetLatest(int position) {
			this.position = position;
		}
		@Override
		public void run() {
			Message msg = new Message();
			msg.what = 0;
			// Each reply travels in its own message, so two fetches in flight do not overwrite
			// each other.
			msg.arg1 = position;
			// list_date is read here on the worker thread, while the handler appends to it on the
			// main thread.
			msg.obj = getLatest(list_date.get(position));
			if (msg.obj == null) {
				msg.what = 1;
			}
			handler_latest.sendMessage(msg);
		}
	}

	public void close(View v) {
		iv_introduce.setVisibility(View.GONE);
	}
	public void toSetting(View v){
		if(A_static_values.userId==null||A_static_values.userId.equals("")){
			Intent intent = new Intent(MainActivity.this,LoginAndRegisterActivity.class);
			startActivity(intent);
		}else{
			if(A_static_values.currentMode){
				Intent intent = new Intent(MainActivity.this,SettingActivity.class);
				startActivity(intent);
			}else{
				Intent intent = new Intent(MainActivity.this,SettingNoNetworkActivity.class);
				startActivity(intent);
			}
		}
	}
	public void toHome(View v){
		try {
			// Page list_article.size() is the newest article while the loading page sits at index
			// 0; any exception is ignored.
			viewPager.setCurrentItem(list_article.size(),false);
		} catch (Exception e) {
		}
	}
	public void toNetworkMode(View v){
		// With a connection, hasNetwork is set before D_ToNetworkModeActivity starts; without one,
		// only a toast shows.
		if(NetworkExamine.getNetworkExamine().isNetworkConnected(this)){
			A_static_values.hasNetwork = true;
			Intent intent = new Intent(MainActivity.this, D_ToNetworkModeActivity.class);
			startActivity(intent);
		}else{
			new ToastShow(MainActivity.this).toastShow("未检测到网络连接");
		}
	}
	long exitTime = 0;
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag = false;
		// Only the first down event of a back press counts, so holding the key does not count as a
		// second press.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			long currentTime = System.currentTimeMillis();
			// For example, a first press at 0 ms shows the hint and is consumed; a second press at
			// 1000 ms is within 1500 and exits, while one at 2000 ms shows the hint again and
			// restarts the window.
			if ((currentTime - exitTime) > 1500) {
				toastShow.toastShow("再按一次返回键退出");
				exitTime = currentTime;
				flag=true;
			} else {	
				flag=super.dispatchKeyEvent(event);
				// The app exits only if the default handling consumed the key; NetworkService is
				// stopped and the toast cancelled before the process is killed.
				if(flag){
					stopService(new Intent(this, NetworkService.class));
					toastShow.toastCancel();
					android.os.Process.killProcess(android.os.Process.myPid());//关闭进程
				}
				
			}
		}else{
			flag=super.dispatchKeyEvent(event);
		}
		return flag;
	}

}
