/*
 * Feeds a ViewPager with article pages built from a list of string-keyed maps, one page per
 * article. When no_more is false an extra loading page sits at position 0 and every article shifts
 * one position to the right. instantiateItem stores each article in MyDatabase if its aid is not
 * already there, fills the page's text, loads the cover image through ImageDownloadThread's cache
 * and wires the click listeners. ThreadGetArticlesDetail fetches an article's detail on a worker
 * thread and posts the outcome to handler_detail. The handler then shows a toast or opens a screen
 * based on the server's "res" code, reading the shared fields aid and map_detail.
 */
package so.udl.guorener;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import so.udl.tools.ImageDownloadThread;
import so.udl.tools.ImageDownloadThread.ImageDownloadCallback;
import so.udl.tools.ImageDownloadThread.ImageDownloadItem;
import so.udl.tools.MyDatabase;
import so.udl.tools.MyProgressDialog;
import so.udl.tools.ToastShow;
import so.udl.xml.SAXSubService;

public class AdapterMainViewPager extends PagerAdapter
{
	Context context;
	/**
	 * Inflated page views keyed by list index, so a page that is created again reuses its view
	 * instead of inflating a new one; entries are not removed here.
	 */
	Map<Integer, View> map = new HashMap<Integer, View>();
	List<Map<String, Object>> list;
	/**
	 * Set by the bottom-bar click; getArticlesDetail uses it for the request and the handler uses
	 * it for the detail intent, so it must be assigned before the fetch runs.
	 */
	String aid;
	Bitmap bitmap;
	/**
	 * Written by the worker thread before it sends its message and read by the handler afterwards;
	 * it is null only when what is 1, and the handler does not read it in that case.
	 */
	Map<String, Object> map_detail;
	Handler handler_detail;
	ToastShow toastShow;
	/**
	 * True when the list is complete, which removes the loading page and the index shift.
	 */
	boolean no_more;
	MyProgressDialog dialog;

	public AdapterMainViewPager(Context context, List<Map<String, Object>> list, boolean no_more)
	{
		this.context = context;
		this.list = list;
		this.no_more = no_more;
		toastShow = new ToastShow(context);
		dialog = new MyProgressDialog(context);
		// A Handler built without a Looper binds to the constructing thread, so the adapter must
		// be created on the UI thread for these toasts and startActivity calls to run there.
		handler_detail = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				if(msg.what == 1)
				{
					toastShow.toastShow("请检查网络连接");
				}
				else
				{
					// A res of "3" opens DetailActivity, "1" and "2" show toasts, "2" also opens
					// OrderListActivity, and any other value, including a missing one, shows a
					// generic failure toast.
					if("3".equals(map_detail.get("res")))
					{
						Intent intent = new Intent(AdapterMainViewPager.this.context, DetailActivity.class);
						intent.putExtra("aid", aid);
						AdapterMainViewPager.this.context.startActivity(intent);
					}
					else
					{
						if("1".equals(map_detail.get("res")))
						{
							//用户不存在
							toastShow.toastShow("用户不存在");
						}
						else if("2".equals(map_detail.get("res")))
						{
							//不在订阅期内
							toastShow.toastShow("不在订阅期内");
							
							Intent intent = new Intent(AdapterMainViewPager.this.context, OrderListActivity.class);
							AdapterMainViewPager.this.context.startActivity(intent);
							
							
						}
						else
						{
							toastShow.toastShow("获取文章详细失败");
						}
					}
				}
				// Runs after every branch, so the progress dialog closes on both failure and
				// success.
				dialog.cancel();
			}
		};
	}

	@Override
	public int getCount()
	{
		// With 5 articles and no_more false the pager has 6 pages, page 0 being the loader; with
		// no_more true it has 5.
		return list == null ? 0 : no_more ? list.size() : list.size() + 1;
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return object == view;
	}

	@Override
	public void destroyItem(View container, int position, Object object)
	{
		((ViewGroup) container).removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		// With the loading page, position 3 shows list item 2; the else branch below removes the
		// shift.
		int index = position - 1;
		View rowView;
		if(!no_more)
		{
			if(position == 0)
			{
				// The loading page is neither cached nor bound to data.
				rowView = View.inflate(context, R.layout.main_viewpager_view_progressbar, null);
				container.addView(rowView);
				return rowView;
			}
		}
		else
		{
			index = position;
		}
		
		// Cached by list index, not pager position, so the loading page never collides with
		// article 0.
		rowView = map.get(index);
		if(rowView == null)
		{
			rowView = View.inflate(context, R.layout.main_viewpager_view, null);
			map.put(index, rowView);
		}
		
		// Each field is cast to String, so a non-String value throws ClassCastException, and a
		// null aid makes the comparison below throw.
		final String aid = (String) list.get(index).get("aid");
		String author = (String) list.get(index).get("author");
		String date = (String) list.get(index).get("date");
		String descr = (String) list.get(index).get("descr");
		String title = (String) list.get(index).get("title");
		final String pic = (String) list.get(index).get("pic");
		String descr_author = (String) list.get(index).get("descr_author");
		final String img_desc = (String) list.get(index).get("img_desc");
		final String imgdesc_author = (String) list.get(index).get("imgdesc_author");
		
		
		
		//添加数据库记录
		boolean is_exist_aid_database = false;//数据库中是否存在该条id
		// Scans every stored id each time a page is created; concatenating with "" turns stored
		// numeric ids into text so they can match aid, and the insert happens only when no match
		// is found, so rebuilding a page adds no duplicate row.
		List<Map<String, Object>> list_ids = MyDatabase.getInstance().getIdArticles();
		for (Map<String, Object> map : list_ids)
		{
			String aid_database = map.get("aid") + "";
			if(aid.equals(aid_database))
			{
				is_exist_aid_database = true;
				break;
			}
		}
		if(!is_exist_aid_database)
		{
			MyDatabase.getInstance().article_insert(aid, date, author, title, descr, pic, descr_author, img_desc, imgdesc_author);
		}

		
		ImageView iv_img = (ImageView) rowView.findViewById(R.id.iv_main_viewpager_img);
		RelativeLayout rl_bottom = (RelativeLayout) rowView.findViewById(R.id.rl_viewpager_bottom);
		TextView tv_author = (TextView) rowView.findViewById(R.id.tv_main_viewpager_author);
		TextView tv_time = (TextView) rowView.findViewById(R.id.tv_main_viewpager_time);
		TextView tv_content = (TextView) rowView.findViewById(R.id.tv_main_viewpager_content);
		TextView tv_title = (TextView) rowView.findViewById(R.id.tv_main_viewpager_title);
		ImageView iv_home = (ImageView) rowView.findViewById(R.id.iv_main_viewpager_home);
		TextView tv_author2 = (TextView) rowView.findViewById(R.id.tv_main_viewpager_author2);
		ImageView iv_calendar = (ImageView) rowView.findViewById(R.id.iv_main_viewpager_calendar);
		
		
		
		tv_author.setText(descr_author);
		// Hyphens become dots, so "x-y" is shown as "x.y"; a null date throws here.
		tv_time.setText(date.replace("-", "."));
		tv_content.setText(descr);
		tv_title.setText(title);
		tv_author2.setText(author);
		
		
		iv_home.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(context, D_MainToSettingActivity.class);
				context.startActivity(intent);
			}
		});
		
		tv_time.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(context, CalendarActivity.class);
				context.startActivity(intent);
			}
		});
		iv_calendar.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(context, CalendarActivity.class);
				context.startActivity(intent);
			}
		});
		
		if(pic != null && !pic.equals(""))
		{
			// The URL tag lets the download callback find the image view by that URL; if no view
			// in the page carries the tag, the update is skipped.
			iv_img.setTag(pic);
			ImageDownloadItem item = new ImageDownloadItem();
			item.imageUrl = pic;
			final View itemView = rowView;
			item.callback = new ImageDownloadCallback()
			{
				@Override
				public void update(Bitmap bitmap, String imageUrl, boolean firstTime)
				{
					ImageView imageViewByTag = (ImageView) itemView.findViewWithTag(imageUrl);
					
					if (imageViewByTag != null && bitmap != null)
					{
						imageViewByTag.setImageBitmap(bitmap);
						// postInvalidate may be called from any thread, so this works whichever
						// thread runs the callback.
						imageViewByTag.postInvalidate();
					}
				}
			};
			ImageDownloadThread imageDownloadThread = ImageDownloadThread.getInstance();
			// A cached bitmap is shown at once; otherwise the image is left to the callback.
			bitmap = imageDownloadThread.downloadWithCache(item);
			if (bitmap != null)
			{
				iv_img.setImageBitmap(bitmap);
				iv_img.postInvalidate();
			}
			else
			{
				if (imageDownloadThread.hasItem(item.imageUrl))
				{
					imageDownloadThread.delete(item.imageUrl);
				}
			}
		}
		
		iv_img.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(AdapterMainViewPager.this.context, ImageActivity.class);
				intent.putExtra("pic", pic);
				// Joins the image description and its author with four spaces; a null value
				// appears as "null" through string concatenation.
				intent.putExtra("descr", img_desc+"    "+imgdesc_author);
				AdapterMainViewPager.this.context.startActivity(intent);
			}
		});
		
		rl_bottom.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Stored in the field for the handler. A null or empty userId sends the user to
				// login, and any other userId opens DetailActivity directly, without a server
				// check.
				AdapterMainViewPager.this.aid = aid;
				if(A_static_values.userId == null || A_static_values.userId.equals(""))
				{
					//进入登录注册界面
					Intent intent = new Intent(AdapterMainViewPager.this.context, LoginAndRegisterActivity.class);
					AdapterMainViewPager.this.context.startActivity(intent);
				}
				else
				{
				
					//进入详情界面
					Intent intent = new Intent(AdapterMainViewPager.this.context, DetailActivity.class);
					intent.putExtra("aid", aid);
					AdapterMainViewPager.this.context.startActivity(intent);
					
				}
				
			}
		});
		
		container.addView(rowView);
		
		return rowView;
	}
	
	
	/**
	 * 线程获取文章详细
	 */
	class ThreadGetArticlesDetail implements Runnable
	{
		@Override
		public void run()
		{
			// what starts at 0 for success and becomes 1 when no map came back; map_detail is
			// assigned before sendMessage, so the handler sees the result.
			Message msg = new Message();
			msg.what = 0;
			map_detail = getArticlesDetail();
			if(map_detail == null) msg.what = 1;
			handler_detail.sendMessage(msg);
		}
	}
	
	private Map<String, Object> getArticlesDetail()
	{
		Map<String, Object> map;
		try
		{
			// Appends user and aid, exactly as given, to the detail prefix from resources, then
			// sends a POST with a 3-second connect timeout and parses the response with
			// SAXSubService.
			URL url = new URL(context.getResources().getString(R.string.detail)+ "user=" + A_static_values.userId + "&aid=" + aid);
			HttpURLConnection httpURLConnection  =  (HttpURLConnection) url.openConnection();
			httpURLConnection.setConnectTimeout(3000);  
			httpURLConnection.setRequestMethod("POST");  
			InputStream is = httpURLConnection.getInputStream();
			map = SAXSubService.getArticleDetail(is);
		}
		catch (Exception e)
		{
			// Any failure, including a timeout or a parse error, returns null, and the worker
			// reports that as what 1.
			e.printStackTrace();
			map = null;
		}
		return map;
	}

	
}
