/*
 * Loads the subscription products from the server on a worker thread and shows them in a list
 * sized to fit its content. The worker stores the parsed list in list_product and messages
 * handler_product, which reads the trailing "res" status entry on the main thread. On success the
 * list gets an adapter and a height of 40 dp per entry.
 */
package so.udl.guorener;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import so.udl.tools.ToastShow;
import so.udl.xml.SAXSubService;

/**
 * 订阅页面，订阅内容和价格
 * 
 *
 */
public class OrderListActivity extends Activity {
	
	ListView listView;
	
	ProgressBar progressBar;
	
	ToastShow toastShow;
	
	// 获取的所有内容信息
	List<Map<String, Object>> list_product;
	
	Handler handler_product;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_list_activity);
		
		init();
		
		// 获取内容信息的handler
		handler_product = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what == 1){
					toastShow.toastShow("请检查网络连接");
				}else{
					// The last entry is the status: "0" failure, "2" no data, anything else
					// success.
					String res = (String) list_product.get(list_product.size()-1).get("res");
					if(res.equals("0")){
						toastShow.toastShow("获取数据失败");
					}else if(res.equals("2")){
						toastShow.toastShow("无数据");
					}else{
						AdapterOrderList adapter = new AdapterOrderList(OrderListActivity.this, list_product);
						listView.setAdapter(adapter);
						ViewGroup.LayoutParams params = listView.getLayoutParams();
						// size() includes the trailing status entry, so 3 entries give 120 dp.
						params.height = dipToPx(list_product.size()*40);
					}
				}
				// The spinner is hidden on every outcome, including a network error.
				progressBar.setVisibility(View.INVISIBLE);
			}
		};
		
		// The worker is started after handler_product is assigned, because it calls sendMessage on
		// that field.
		new Thread(new ThreadGetProducts()).start();
	}
	
	// 初始化
	private void init(){
		toastShow = new ToastShow(OrderListActivity.this);
		progressBar = (ProgressBar) findViewById(R.id.pb_order_list);
		listView = (ListView)findViewById(R.id.lv_order_list);
	}
	
	// 获取内容信息的线程类
	class ThreadGetProducts implements Runnable{
		@Override
		public void run() {
			Message msg = new Message();
			msg.what = 0;
			list_product = getProductList();
			if(list_product == null){
				msg.what = 1;
			}
			handler_product.sendMessage(msg);
		}
	}
	
	// 单位转化
	public int dipToPx(int dip) {
		float density = getResources().getDisplayMetrics().density;
		return (int) (dip * density + 0.5f);
	}
	
	// 获取内容信息的函数
	private List<Map<String, Object>> getProductList(){
		List<Map<String, Object>> list = null;
		try {
			URL url = new URL(getResources().getString(R.string.product));
			HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
			// Any exception, a connect timeout past 3000 ms included, leaves the result null, and
			// the Handler reports it as a network error.
			httpURLConnection.setConnectTimeout(3000);
			httpURLConnection.setRequestMethod("POST");
			InputStream inputStream = httpURLConnection.getInputStream();
			list = SAXSubService.getProductList(inputStream);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return list;
	}
	
	public void back(View view){
		finish();
	}
}
