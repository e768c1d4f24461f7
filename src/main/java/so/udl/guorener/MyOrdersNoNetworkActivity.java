/*
 * Shows articles saved in the local database while offline, reusing the online orders layout with
 * its title changed and the reading-time line hidden. The list is read once on the main thread in
 * onCreate, and an inline adapter shows it in reverse stored order. Tapping a row opens the
 * offline detail screen with that article's id.
 */
package so.udl.guorener;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import so.udl.tools.MyDatabase;
import so.udl.tools.ToastShow;

/**
 * 我的订阅页面——无网络时显示
 * 
 *
 */
public class MyOrdersNoNetworkActivity extends Activity {
	
	ListView listView;
	TextView tv_time;
	TextView tv_title;
	
	ToastShow toastShow;
	
	ProgressBar progressBar;
	
	List<Map<String, Object>> list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_orders_activity);
		
		init();
		
		tv_title.setText("离线阅读");
		// The empty list made in init is replaced right after this by the database's article list.
		tv_time.setVisibility(View.GONE);
		// 获取离线阅读的文章列表
		list = MyDatabase.getInstance().getArticles();
		
		// 加载适配器，列表获取到数据
		listView.setAdapter(new BaseAdapter() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Each row is inflated fresh, and its fields are filled from the map chosen by
				// index.
				View view = View.inflate(MyOrdersNoNetworkActivity.this, R.layout.articles_list_view, null);   
				
				// Reverses the order so the last stored article is shown first: with 5 articles,
				// position 0 maps to index 4.
				int index = list.size()-position-1;
				String date = (String) list.get(index).get("date");
				// Concatenating with "" turns the stored id into a String whatever type it has.
				final String aid = list.get(index).get("aid") + ""; 
				String title = (String) list.get(index).get("title"); 
				String author = (String) list.get(index).get("author");
				
				TextView tv_time = (TextView) view.findViewById(R.id.tv_articles_list_time);
				TextView tv_author = (TextView) view.findViewById(R.id.tv_articles_list_author);
				TextView tv_title = (TextView) view.findViewById(R.id.tv_articles_list_title);
				
				// Dashes in the stored date are shown as dots.
				date = date.replace("-", ".");
				tv_time.setText(date);
				tv_author.setText(author);
				tv_title.setText(title);
				
				// 点击事件，展示文章
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MyOrdersNoNetworkActivity.this, DetailNoNetworkActivity.class);
						intent.putExtra("aid", aid);
						startActivity(intent);
					}
				});
				
				return view;
			}
			
			@Override
			public long getItemId(int position) {
				return 0;
			}
			
			@Override
			public Object getItem(int position) {
				return null;
			}
			
			@Override
			public int getCount() {
				// A null list is reported as zero rows rather than being dereferenced.
				return list == null?0:list.size();
			}
		});
		
		// The data was loaded synchronously above, so the spinner is hidden and the list shown at
		// once.
		progressBar.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}
	
	// 初始化
	private void init(){
		tv_time = (TextView) findViewById(R.id.tv_my_order_time);
		tv_title = (TextView) findViewById(R.id.tv_my_order_title);
		toastShow = new ToastShow(MyOrdersNoNetworkActivity.this);
		list = new ArrayList<Map<String,Object>>();
		progressBar = (ProgressBar) findViewById(R.id.pb_my_orders);
		listView = (ListView)findViewById(R.id.lv_my_orders);
	}
	
	// 返回
	public void back(View view){
		finish();
	}
	
	// 去订阅
	public void order(View view){
		// Ordering needs the network, so this only shows a toast.
		toastShow.toastShow("无网模式下无法使用");
	}
}
