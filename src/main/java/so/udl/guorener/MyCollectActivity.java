/*
 * Lists the signed-in user's collected articles twenty at a time. ThreadGetArticles fetches page
 * idx into list_once off the main thread, and handler_mylist appends it to list_show, advances idx
 * and rebuilds the adapter. The last entry of each reply holds the res status, not an article.
 * Tapping the list footer loads the next page, and the footer is disabled once a short page or res
 * 2 shows nothing is left.
 */
package so.udl.guorener;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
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

public class MyCollectActivity extends Activity {
	ListView listView;
	TextView tv_title;
	ProgressBar progressBar,pb_footView;
	ImageView iv_order;
	Handler handler_mylist;
	/**
	 * Latest reply, written by the worker thread and read by the handler; its final entry is the
	 * status map.
	 */
	List<Map<String, Object>> list_once;
	List<Map<String, Object>> list_show;
	/**
	 * One-based page number sent to the server as idx; it advances only after a reply that carries
	 * articles.
	 */
	int idx = 1;
	View footView;
	TextView tv_footView;
	ToastShow toastShow;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_orders_activity);
		init();
		iv_order.setVisibility(View.INVISIBLE);
		tv_title.setText("我的收藏");
		handler_mylist = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what==1){
					toastShow.toastShow("请检查网络连接");
					footView.setClickable(true);
				}else{
					// The status sits in the final map of the reply, after the articles.
					String res = (String) list_once.get(list_once.size()-1).get("res");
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
						// Not counting the status entry, fewer than 20 articles means this was the
						// last page; for example, 13 entries hold 12 articles and disable the
						// footer.
						if(list_once.size()-1<20){
							footView.setClickable(false);
							tv_footView.setText("没有了..");
						}else{
							footView.setClickable(true);
						}
						list_show.addAll(list_once.subList(0, list_once.size() - 1));
						AdapterMyCollect adapter = new AdapterMyCollect(MyCollectActivity.this, list_show);
						listView.setAdapter(adapter);
						// idx has already advanced, so (idx-2)*20 is the first row of the page
						// just added: after the first page idx is 2 and the list stays at row 0,
						// and after the second page it moves to row 20.
						listView.setSelection((idx-2)*20);
					}
				}
				progressBar.setVisibility(View.INVISIBLE);
				pb_footView.setVisibility(View.GONE);
			}
		};
		footView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Disabled while the request runs so a second tap can't start a parallel load.
				// A full page of 20 or a failed request turns it back on.
				footView.setClickable(false);
				pb_footView.setVisibility(View.VISIBLE);
				new Thread(new ThreadGetArticles()).start();
			}
		});
		// The first page loads as soon as the screen opens, without a tap on the footer.
		new Thread(new ThreadGetArticles()).start();
	}

	private void init() {
		toastShow = new ToastShow(this);
		list_show = new ArrayList<Map<String, Object>>();
		footView = View.inflate(this, R.layout.footview, null);
		tv_footView = (TextView) footView.findViewById(R.id.tv_footview);
		pb_footView = (ProgressBar) footView.findViewById(R.id.pb_footview);
		
		progressBar = (ProgressBar) findViewById(R.id.pb_my_orders);
		listView = (ListView) findViewById(R.id.lv_my_orders);
		iv_order = (ImageView) findViewById(R.id.iv_my_order_order);
		tv_title = (TextView) findViewById(R.id.tv_my_order_title);
		listView.addFooterView(footView);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// logout is a static flag; when it is set, this screen closes as soon as it comes back
		// into view.
		if(A_static_values.logout){
			finish();
		}
	}
	private List<Map<String, Object>> getArticlesList() {
			URL url;
			try {
				String url_collection = getResources().getString(R.string.my_collection);
				// Sends the user id and page number as query parameters over POST with a 3 second
				// connect timeout; any failure returns null, which the worker reports as what 1.
				url = new URL(url_collection + "user=" + A_static_values.userId+"&idx="+idx);
				HttpURLConnection httpURLConnection = (HttpURLConnection) url
						.openConnection();
				// 设置连接码超时时间
				httpURLConnection.setConnectTimeout(3000);
				// 默认的请求方式就是get
				httpURLConnection.setRequestMethod("POST");
				// 获取服务器端返回的输入流，获取到了服务器的数据
				InputStream inputStream = httpURLConnection.getInputStream();
				return SAXSubService.getArticlesList(inputStream);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
	}
	class ThreadGetArticles implements Runnable{

		@Override
		public void run() {
			Message msg = new Message();
			msg.what = 0;
			list_once = getArticlesList();
			if(list_once==null){
				msg.what = 1;
			}
			handler_mylist.sendMessage(msg);
		}
		
	}
	public void back(View v){
		finish();
	}
}
