/*
 * Lists the user's collected articles with date, author and title. Tapping a row opens its detail
 * through JumpToDetailActivity. A long press asks for confirmation, records the row in
 * click_position and starts ThreadCollect. ThreadCollect sends a request with act=1 and hands the
 * parsed reply to handler_collect through the shared field map_return. On success the handler
 * removes the row from the list and refreshes it; in every case it closes the progress dialog.
 */
package so.udl.guorener;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import so.udl.tools.MyProgressDialog;
import so.udl.tools.ToastShow;
import so.udl.xml.SAXSubService;

public class AdapterMyCollect extends BaseAdapter
{
	Context context;
	/**
	 * Views keyed by position; getView resets text and listeners each time, so cached views stay
	 * correct after a removal shifts the positions.
	 */
	Map<Integer, View> map = new HashMap<Integer, View>();
	List<Map<String, Object>> list;
	Handler handler_collect;
	ToastShow toastShow;
	MyProgressDialog dialog;
	Map<String, Object> map_return;
	/**
	 * Set just before the worker starts and read by the handler to decide which row to remove.
	 */
	int click_position;

	public AdapterMyCollect(Context context, List<Map<String, Object>> list)
	{
		this.context = context;
		this.list = list;
		toastShow = new ToastShow(context);
		dialog = new MyProgressDialog(context);
		// Bound to the constructing thread's Looper, so the list change and notifyDataSetChanged
		// must run on the UI thread.
		handler_collect = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				if(msg.what == 1)
				{
					toastShow.toastShow("请检查网络连接");
				}
				else
				{
					// A res of "0" means failure and any other value means success; a reply
					// without "res" throws here.
					if(map_return.get("res").equals("0"))
					{
						toastShow.toastShow("操作失败");
					}
					else
					{
						// Removes the entry from the list the caller passed in, so the caller's
						// list changes too.
						list.remove(click_position);
						notifyDataSetChanged();
						toastShow.toastShow("取消收藏成功");
					}
				}
				dialog.cancel();
			}
		};
	}

	@Override
	public int getCount()
	{
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int arg0)
	{
		// Returns null and getItemId returns 0, so items are read from list directly.
		return null;
	}

	@Override
	public long getItemId(int arg0)
	{
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View rowView = map.get(position);
		if(rowView == null)
		{
			rowView = View.inflate(context, R.layout.articles_list_view, null);
			map.put(position, rowView);
		}
		String date = (String) list.get(position).get("date");
		final String aid = (String) list.get(position).get("aid");
		String title = (String) list.get(position).get("title");
		String author = (String) list.get(position).get("author");
		
		TextView tv_time = (TextView) rowView.findViewById(R.id.tv_articles_list_time);
		TextView tv_author = (TextView) rowView.findViewById(R.id.tv_articles_list_author);
		TextView tv_title = (TextView) rowView.findViewById(R.id.tv_articles_list_title);
		
		tv_time.setText(date.replace("-", "."));
		tv_author.setText(author);
		tv_title.setText(title);
		
		rowView.setOnClickListener(new JumpToDetailActivity(aid, context));
		
		rowView.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				// This local dialog hides the progress-dialog field, which is why the field is
				// reached through AdapterMyCollect.this below.
				AlertDialog.Builder dialog = new AlertDialog.Builder(context);
				
				dialog.setTitle("取消收藏");
				dialog.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// The progress dialog shown here is cancelled by the handler once the
						// request finishes.
						AdapterMyCollect.this.dialog.show();
						click_position = position;
						new Thread(new ThreadCollect(aid)).start();
					}
				});
				dialog.setNegativeButton("取消", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
					}
				});
				dialog.create().show();
				// Consumed, so the row's click does not also open the detail.
				return true;
			}
		});
		
		
		return rowView;
	}
	
	class ThreadCollect implements Runnable
	{
		String aid;

		public ThreadCollect(String aid)
		{
			this.aid = aid;
		}

		@Override
		public void run()
		{
			Message msg = new Message();
			msg.what = 0;
			// map_return is written before the message is sent; null from collect becomes what 1,
			// a network-error toast.
			map_return = collect(aid);
			if(map_return == null) msg.what = 1;
			handler_collect.sendMessage(msg);
		}
	}
	
	private Map<String, Object> collect(String aid)
	{
		Map<String, Object> map;
		try
		{
			// Adds user, aid and act=1 to the collect prefix from resources, then prints the URL
			// and sends a POST with a 3-second connect timeout.
			URL url = new URL(context.getResources().getString(R.string.collect)+ "user=" + A_static_values.userId + "&aid=" + aid + "&act=1");
			System.out.println(url);
			HttpURLConnection httpURLConnection  =  (HttpURLConnection) url.openConnection();
			httpURLConnection.setConnectTimeout(3000);  
			httpURLConnection.setRequestMethod("POST");  
			InputStream is = httpURLConnection.getInputStream();
			map = SAXSubService.collect(is);
		}
		catch (Exception e)
		{
			// Any exception gives null, which the worker reports as a network failure.
			e.printStackTrace();
			map = null;
		}
		return map;
	}

}
