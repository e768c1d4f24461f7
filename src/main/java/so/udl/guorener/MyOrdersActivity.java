/*
 * Lists the user's subscribed articles a page at a time and, at the same time, shows how many
 * articles they can still read. Each request runs on its own worker thread, which stores the
 * parsed result in a shared field (list_once or map_end_date) and then messages a Handler, and
 * that Handler reads the field on the main thread. An article page's last entry holds a "res"
 * status and the rows before it are articles. Successful pages are appended to list_show, and the
 * footer row asks for the next page using idx.
 */
package so.udl.guorener;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import so.udl.tools.ToastShow;
import so.udl.xml.SAXSubService;

/**
 * 我的订阅页面
 * 
 *
 */
public class MyOrdersActivity extends Activity {
	
	/**
	 * Footer row added under the list; it is made non-clickable while a page loads and stays so
	 * once no more pages exist.
	 */
	View footView;
	
	TextView tv_time;
	TextView tv_footView;
	
	ListView listView;
	
	ProgressBar pb_footView;
	ProgressBar progressBar;
	
	ToastShow toastShow;
	
	/**
	 * One-based page number sent as the idx query parameter; it advances only after a page loads
	 * successfully, so a failed page is requested again.
	 */
	int idx = 1;
	
	// 存储即将展示的文章信息
	List<Map<String, Object>> list_show;
	// 每次从服务器获取的数据
	List<Map<String, Object>> list_once;
	
	// 存储截止日期的信息
	Map<String, Object> map_end_date;
	
	/**
	 * Both Handlers are created in onCreate on the main thread, so their handleMessage runs there;
	 * what == 1 means the worker's fetch returned null.
	 */
	Handler handler_getenddate;
	Handler handler_mylist;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_orders_activity);
		
		init();
		
		// 获取文章列表的handler
		handler_mylist = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what == 1){
					toastShow.toastShow("请检查网络连接");
					footView.setClickable(true);
				}else{
					// The parser's last entry carries the status code: "0" failure, "2" no data,
					// anything else success.
					String res = (String) list_once.get(list_once.size()-1).get("res");
					// 请求失败
					if(res.equals("0")){
						toastShow.toastShow("获取数据失败");
						footView.setClickable(true);
					}else if(res.equals("2")){
						toastShow.toastShow("无数据");
						toastShow.toastShow("没有更多");
						footView.setClickable(false);
						tv_footView.setText("没有了..");
					}else{
						idx++;
						// size()-1 is the number of article rows; 21 entries mean 20 rows, a full
						// page that may have more after it, while 12 entries mean 11 rows, the
						// last page.
						if(list_once.size()-1 < 20){
							footView.setClickable(false);
							tv_footView.setText("没有了..");
						}else{
							footView.setClickable(true);
						}
						
						// subList stops before the status entry, so only article rows are
						// appended.
						list_show.addAll(list_once.subList(0, list_once.size()-1));
						
						// A new adapter is built over the whole accumulated list each time, so the
						// list shows every page loaded so far.
						AdapterMyOrders adapter = new AdapterMyOrders(MyOrdersActivity.this, list_show);
						listView.setAdapter(adapter);
						// Scrolls to the first row of the page just added: after page 2, idx is 3
						// and selection is (3-2)*20 = 20.
						listView.setSelection((idx-2)*20);  //设置默认选中项
					}
				}
				progressBar.setVisibility(View.INVISIBLE);
				pb_footView.setVisibility(View.GONE);
			}
		};
		
		// 获取截止日期的handler
		handler_getenddate = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what == 1){
					toastShow.toastShow("请检查网络连接");
				}else{
					// A non-null map is assumed to contain "res"; only "0" counts as failure.
					String res = (String) map_end_date.get("res");
					if(res.equals("0")){
						toastShow.toastShow("获取数据失败");
					}else{
						String end_date = (String) map_end_date.get("end_date");
						String remain = (String) map_end_date.get("remain");
						String time = null;
						if(end_date != null && !end_date.equals("")){
							time = "订阅截止日："+end_date;
						}
						
						// Only the remaining count is displayed; the end date is read and
						// formatted but not shown.
						tv_time.setText("可阅读："+remain+"篇");
					}
				}
			}
		};
		
		footView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The footer is disabled while a request runs so taps can't start overlapping
				// loads. A full page or a failed request makes it clickable again.
				footView.setClickable(false);
				pb_footView.setVisibility(View.VISIBLE);
				new Thread(new ThreadGetArticles()).start(); 
			}
		});
		
		// Both fetches start only after both Handlers are assigned, because each worker calls
		// sendMessage on its Handler field.
		new Thread(new ThreadGetArticles()).start();
		new Thread(new ThreadGetEndDate()).start();
	}
	
	// 初始化
	private void init(){
		toastShow = new ToastShow(MyOrdersActivity.this);
		
		list_show = new ArrayList<Map<String,Object>>();
		// The footer is inflated and added before any adapter is set, which older Android versions
		// require for addFooterView.
		footView = View.inflate(this, R.layout.footview, null);
		tv_footView = (TextView) footView.findViewById(R.id.tv_footview);
		pb_footView = (ProgressBar) footView.findViewById(R.id.pb_footview);
		progressBar = (ProgressBar) findViewById(R.id.pb_my_orders);
		tv_time = (TextView) findViewById(R.id.tv_my_order_time);
		listView = (ListView)findViewById(R.id.lv_my_orders);
		listView.addFooterView(footView);
	}
	
	// 获取文章信息的线程类
	class ThreadGetArticles implements Runnable{
		@Override
		public void run() {
			Message msg = new Message();
			msg.what = 0;
			// The field is assigned before the message is sent, so the Handler sees this request's
			// result.
			list_once = getArticlesList();
			if(list_once == null){
				msg.what = 1;
			}
			handler_mylist.sendMessage(msg);
		}
	}
	
	// 获取截止日期的线程类
	class ThreadGetEndDate implements Runnable{
		@Override
		public void run() {
			Message msg = new Message();
			msg.what = 0;
			map_end_date = getEndDate();
			if(map_end_date == null){
				msg.what = 1;
			}
			handler_getenddate.sendMessage(msg);
		}
	}
	
	protected void onResume() {
		super.onResume();
		// A static logout flag closes this screen whenever the user returns to it after logging
		// out.
		if(A_static_values.logout){
			finish();
		}
	}
	
	// 获取文章列表的函数
	private List<Map<String, Object>> getArticlesList(){
		List<Map<String, Object>> list = null;
		try {
			// The URL is the mylist string resource followed directly by the user and page query
			// parameters.
			URL url = new URL(getResources().getString(R.string.mylist)+"user="+A_static_values.userId+"&idx="+idx);
			HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
			// A 3000 ms connect timeout; a timeout, like any other exception, leaves the result
			// null, which the Handler shows as a network error.
			httpURLConnection.setConnectTimeout(3000);
			httpURLConnection.setRequestMethod("POST");
			InputStream inputStream = httpURLConnection.getInputStream();
			list = SAXSubService.getArticlesList(inputStream);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return list;
	}
	
	// 获取截止日期的函数
	private Map<String, Object> getEndDate(){
		Map<String, Object> map = null;
		try {
			URL url = new URL(getResources().getString(R.string.get_end_date)+A_static_values.userId);
			HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
			httpURLConnection.setConnectTimeout(3000);
			httpURLConnection.setRequestMethod("POST");
			InputStream inputStream = httpURLConnection.getInputStream();
			map = SAXSubService.getEndDate(inputStream);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return map;
	}
	
	// 返回
	public void back(View view){
		finish();
	}
	
	// 去订阅
	public void order(View view){
		Intent intent = new Intent(MyOrdersActivity.this, OrderListActivity.class);
		startActivity(intent);
	}
	
}
