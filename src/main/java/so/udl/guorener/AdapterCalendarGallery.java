/*
 * Feeds a Gallery with calendar pages in one of three modes chosen by act: "0" for year, "1" for
 * month, and any other value for week. getView inflates or reuses a page and starts a thread that
 * fetches that page's article list over HTTP and parses it with SAX. The thread stores the result
 * in list_articles and posts a message to handler_articles, which fills the page's text, click
 * targets and pictures. Year and week pages are keyed by a reversed index, so the first gallery
 * position shows the last usable timetable entry.
 */
package so.udl.guorener;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import so.udl.tools.ImageDownloadThread;
import so.udl.tools.ToastShow;
import so.udl.xml.SAXSubService;

public class AdapterCalendarGallery extends BaseAdapter{
	Context context;
	List<String> list_timetable;
	String act,year;
	ToastShow toastShow;
	List<List<Map<String, Object>>> list_articles;
	Handler handler_articles;
	int width = 0;
	/**
	 * Key is the timetable index, reversed in year and week mode. Each page is inflated once and
	 * reused, and the handler finds it with the same key it receives in arg1.
	 */
	Map<Integer, View> map_year = new HashMap<Integer, View>();//position对应的views
	Map<Integer, View> map_month = new HashMap<Integer, View>();//position对应的views
	Map<Integer, View> map_week = new HashMap<Integer, View>();//position对应的views
	/**
	 * The fill loop writes article i into ids_year[i], so a year page has twelve cells.
	 */
	int[] ids_year = {R.id.tv_calendar_year_00,R.id.tv_calendar_year_01,R.id.tv_calendar_year_02,
			R.id.tv_calendar_year_10,R.id.tv_calendar_year_11,R.id.tv_calendar_year_12,
			R.id.tv_calendar_year_20,R.id.tv_calendar_year_21,R.id.tv_calendar_year_22,
			R.id.tv_calendar_year_30,R.id.tv_calendar_year_31,R.id.tv_calendar_year_32};
	/**
	 * Month pages have nine cells, filled the same way through ids_month.
	 */
	int[] ids_month = {R.id.tv_calendar_month_00,R.id.tv_calendar_month_01,R.id.tv_calendar_month_02,
			R.id.tv_calendar_month_10,R.id.tv_calendar_month_11,R.id.tv_calendar_month_12,
			R.id.tv_calendar_month_20,R.id.tv_calendar_month_21,R.id.tv_calendar_month_22};
	/**
	 * Shared by every picture lookup in the handler and holds only the most recent result.
	 */
	Bitmap bitmap;
	public AdapterCalendarGallery(Context context, List<String> list_timetable, String act, String year){
		this.context = context;
		this.list_timetable = list_timetable;
		this.act = act;
		this.year = year;
		toastShow = new ToastShow(context);
		// One fewer page than timetable entries, matching getCount: a list of 5 gives 4 empty
		// slots. The thread calls set(position), so the slots must exist first; a null list gives
		// none.
		int size = 0;
		if(list_timetable!=null)
			size = list_timetable.size()-1;
		list_articles = new ArrayList<List<Map<String,Object>>>();
		for (int i = 0; i < size; i++) {
			list_articles.add(new ArrayList<Map<String,Object>>());
		}
		// Gallery items are 70% of the screen width, so a 1080 px screen gives 756 px. The cast
		// means context must be an Activity.
		DisplayMetrics metric = new DisplayMetrics();
	    ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = (int) (metric.widthPixels*0.7);
		// Built in the constructor, so messages are handled on that thread's looper, where the
		// views can be changed; what == 1 means the fetch returned null.
		handler_articles = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 1){
					toastShow.toastShow("请检查网络连接");
				}else{
					// arg1 is the timetable index and arg2 is the mode. The last map in the list
					// carries "res", where "1" means success and "2" means no articles. The maps
					// before it are articles, which is why each loop stops at size()-1.
					int position = msg.arg1;
					List<Map<String, Object>> list_article = list_articles.get(position);
					String res = (String) list_article.get(list_article.size()-1).get("res");
					if("1".equals(res)){
						try{
						if(msg.arg2==0){//年
							View view = map_year.get(position);
							TextView[] tvs = new TextView[12];
							ImageView iv_year = (ImageView) view.findViewById(R.id.iv_calendar_year_gallery_img);
							String pic = (String) list_article.get(0).get("pic");
							if(pic!=null&&!pic.equals("")){
			 	           	   // The URL becomes the view's tag so the download callback can find
			 	           	   // it with findViewWithTag; a late callback only updates a view
			 	           	   // still tagged with that URL.
			 	           	   iv_year.setTag(pic);
				    	       ImageDownloadThread.ImageDownloadItem item = new ImageDownloadThread.ImageDownloadItem();
				    	       item.imageUrl = pic; 
				    	       item.callback = new ImageDownloadThread.ImageDownloadCallback() {
				    	            @Override
				    	            public void update(Bitmap bitmap, String imageUrl, boolean firstTime) {
				    	            	ImageView imageViewByTag = (ImageView) view.findViewWithTag(imageUrl);
				    	                if (imageViewByTag != null&&bitmap!=null) {
				    	                    imageViewByTag.setImageBitmap(bitmap);
				    	                }
				    	            }
				    	       };
			    	           ImageDownloadThread imageDownloadThread = ImageDownloadThread.getInstance();
				    	       // A non-null result is shown at once; otherwise the callback is
				    	       // left to set the image later.
				    	       bitmap = imageDownloadThread.downloadWithCache(item);
				    	       if(bitmap!=null)
				    	    	   iv_year.setImageBitmap(bitmap);
				    	       else{
				    	    	   if(imageDownloadThread.hasItem(item.imageUrl))
				    	    		   imageDownloadThread.delete(item.imageUrl);
				    	       }
							}
							for (int i = 0; i < list_article.size()-1; i++) {
								tvs[i] = (TextView) view.findViewById(ids_year[i]);
								String date = (String) list_article.get(i).get("date");
								// For a date string laid out as yyyy-MM-dd, characters 5 to 7 are
								// the two month digits.
								date = date.substring(5,7);
								String title = (String) list_article.get(i).get("title");
								// The cell shows the month, a blank line, then the first character
								// of the title.
								tvs[i].setText(date+"\r\n\r\n"+title.charAt(0));
								// A click passes the article index and this page's timetable entry
								// to CalendarActivity.chooseMonth.
								tvs[i].setOnClickListener(new CallbackToChooseMonth(i,list_timetable.get(position)));
								TextPaint tpaint = tvs[i].getPaint();
								tpaint.setFakeBoldText(true);
							}
						}else if(msg.arg2==1){//月
							// Month page: the picture comes from the first article. Each cell
							// shows characters 5 to 10 of the date (the MM-dd part), then the
							// first title character, and opens that article's detail by aid.
							View view = map_month.get(position);
							TextView[] tvs = new TextView[9];
							ImageView iv_month = (ImageView) view.findViewById(R.id.iv_calendar_month_gallery_img);
							String pic = (String) list_article.get(0).get("pic");
							if(pic!=null&&!pic.equals("")){
			 	           	   iv_month.setTag(pic);
				    	       ImageDownloadThread.ImageDownloadItem item = new ImageDownloadThread.ImageDownloadItem();
				    	       item.imageUrl = pic; 
				    	       item.callback = new ImageDownloadThread.ImageDownloadCallback() {
				    	            @Override
				    	            public void update(Bitmap bitmap, String imageUrl, boolean firstTime) {
				    	            	ImageView imageViewByTag = (ImageView) view.findViewWithTag(imageUrl);
				    	                if (imageViewByTag != null&&bitmap!=null) {
				    	                    imageViewByTag.setImageBitmap(bitmap);
				    	                }
				    	            }
				    	       };
			    	           ImageDownloadThread imageDownloadThread = ImageDownloadThread.getInstance();
				    	       bitmap = imageDownloadThread.downloadWithCache(item);
				    	       if(bitmap!=null)
				    	    	   iv_month.setImageBitmap(bitmap);
				    	       else{
				    	    	   if(imageDownloadThread.hasItem(item.imageUrl))
				    	    		   imageDownloadThread.delete(item.imageUrl);
				    	       }
							}
							for (int i = 0; i < list_article.size()-1; i++) {
								tvs[i] = (TextView) view.findViewById(ids_month[i]);
								String date = (String) list_article.get(i).get("date");
								String title = (String) list_article.get(i).get("title");
								String aid = (String) list_article.get(i).get("aid");
								tvs[i].setOnClickListener(new JumpToDetailActivity(aid, context));
								tvs[i].setText(date.substring(5, 10)+"\r\n\r\n"+title.charAt(0));
								TextPaint tpaint = tvs[i].getPaint();
								tpaint.setFakeBoldText(true);
							}
						}else if(msg.arg2==2){//周
							// Week page: up to two articles, each with its own picture, time,
							// title, author and clickable row.
							View view = map_week.get(position);
							TextView[] tv_time = new TextView[2];
							TextView[] tv_title = new TextView[2];
							TextView[] tv_author = new TextView[2];
							ImageView[] ivs = new ImageView[2];
							LinearLayout[] lls = new LinearLayout[2];
							tv_time[0] = (TextView) view.findViewById(R.id.tv_calendar_week_time01);
							tv_time[1] = (TextView) view.findViewById(R.id.tv_calendar_week_time02);
							tv_title[0] = (TextView) view.findViewById(R.id.tv_calendar_week_title01);
							tv_title[1] = (TextView) view.findViewById(R.id.tv_calendar_week_title02);
							tv_author[0] = (TextView) view.findViewById(R.id.tv_calendar_week_author01);
							tv_author[1] = (TextView) view.findViewById(R.id.tv_calendar_week_author02);
							ivs[0] = (ImageView) view.findViewById(R.id.iv_calendar_week_01);
							ivs[1] = (ImageView) view.findViewById(R.id.iv_calendar_week_02);
							lls[0] = (LinearLayout) view.findViewById(R.id.ll_calendar_week1);
							lls[1] = (LinearLayout) view.findViewById(R.id.ll_calendar_week2);
							// The i<2 bound limits the loop to the two rows the layout provides,
							// even when more articles arrive.
							for (int i = 0; i < list_article.size()-1&&i<2; i++) {
								String date = (String) list_article.get(i).get("date");
								String title = (String) list_article.get(i).get("title");
								String author = (String) list_article.get(i).get("author");
								String pic = (String) list_article.get(i).get("pic");
								String aid = (String) list_article.get(i).get("aid");
								if(pic!=null&&!pic.equals("")){
									ivs[i].setTag(pic);
					    	       ImageDownloadThread.ImageDownloadItem item = new ImageDownloadThread.ImageDownloadItem();
					    	       item.imageUrl = pic; 
					    	       item.callback = new ImageDownloadThread.ImageDownloadCallback() {
					    	            @Override
					    	            public void update(Bitmap bitmap, String imageUrl, boolean firstTime) {
					    	            	ImageView imageViewByTag = (ImageView) view.findViewWithTag(imageUrl);
					    	                if (imageViewByTag != null&&bitmap!=null) {
					    	                    imageViewByTag.setImageBitmap(bitmap);
					    	                }
					    	            }
					    	       };
				    	           ImageDownloadThread imageDownloadThread = ImageDownloadThread.getInstance();
					    	       bitmap = imageDownloadThread.downloadWithCache(item);
					    	       if(bitmap!=null)
					    	    	   ivs[i].setImageBitmap(bitmap);
					    	       else{
					    	    	   if(imageDownloadThread.hasItem(item.imageUrl))
					    	    		   imageDownloadThread.delete(item.imageUrl);
					    	       }
					    	     }
								lls[i].setOnClickListener(new JumpToDetailActivity(aid, context));
								tv_author[i].setText(author);
								tv_time[i].setText(date);
								tv_title[i].setText(title);
								TextPaint tpaint = tv_title[i].getPaint();
								tpaint.setFakeBoldText(true);
							}
						}
						}catch (Exception e) {
						}
					  }else if("2".equals(res)){
						  toastShow.toastShow("没有文章");
					  }else{
						  toastShow.toastShow("获取文章详细失败");
					  }
				}
			}
		};
	}
	@Override
	public int getCount() {
		// Mirrors the slot count set in the constructor: one fewer than the timetable size, or 0
		// when the list is null.
		return list_timetable==null?0:list_timetable.size()-1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
        if(act.equals("0")){//年
        	int size = list_timetable.size()-1;
        	// Reversed index: with size 4, position 0 maps to entry 3 and position 3 maps to entry
        	// 0.
        	view = map_year.get(size-1-position);
        	if (view == null) {
        		view = View.inflate(context, R.layout.calendar_year_gallery_adapter_view, null);
        		map_year.put(size-1-position, view);
			}
        	// A new fetch thread starts on every getView call, even for a reused view, so the page
        	// is refilled each time the gallery asks for it.
        	new Thread(new ThreadGetArticles(act, list_timetable.get(size-1-position), "", size-1-position)).start();
        	view.setLayoutParams(new Gallery.LayoutParams(width, Gallery.LayoutParams.MATCH_PARENT));
		}else if(act.equals("1")){//月
			// Month pages keep gallery order, and the date sent is year + "-" + entry.
			view = map_month.get(position);
        	if (view == null) {
        		view = View.inflate(context, R.layout.calendar_month_gallery_adapter_view, null);
        		map_month.put(position, view);
			}
        	new Thread(new ThreadGetArticles(act, year+"-"+list_timetable.get(position), "", position)).start();
        	view.setLayoutParams(new Gallery.LayoutParams(width, Gallery.LayoutParams.MATCH_PARENT));
		}else{//周
			int size = list_timetable.size()-1;
			view = map_week.get(size-1-position);
        	if (view == null) {
        		view = View.inflate(context, R.layout.calendar_week_gallery_adapter_view, null);
        		map_week.put(size-1-position, view);
			}
        	// In week mode the date parameter is the year and the week parameter is the reversed
        	// timetable entry.
        	new Thread(new ThreadGetArticles(act, year, list_timetable.get(size-1-position), size-1-position)).start();
        	view.setLayoutParams(new Gallery.LayoutParams(width, Gallery.LayoutParams.MATCH_PARENT));
		}
		return view;
	}
	/**
	 * Builds the URL from a string resource plus act, date, week and the current userId, then
	 * sends a POST with a 3 s connect timeout and parses the response with SAX. Any exception
	 * returns null, which the thread reports as what = 1.
	 */
	private List<Map<String, Object>> getArticlesList(String act, String date, String week) {
		List<Map<String, Object>> list = null;
		try {
			URL url = new URL(context.getResources().getString(R.string.articles_list) + "act=" + act +"&date="+date+"&week="+week+ "&user=" + A_static_values.userId);
			HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
			httpURLConnection.setConnectTimeout(3000);
			httpURLConnection.setRequestMethod("POST");
			InputStream inputStream = httpURLConnection.getInputStream();
			list = SAXSubService.getArticlesList(inputStream);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * Runs off the UI thread. It writes the result into list_articles at position before posting,
	 * so the handler can read it with list_articles.get(msg.arg1).
	 */
	class ThreadGetArticles implements Runnable{
		String act,year,week;
		int position;
		public ThreadGetArticles(String act, String year, String week, int position) {
			this.act = act;
			this.year = year;
			this.week = week;
			this.position = position;
		}
		@Override
		public void run() {
			Message msg = new Message();
			msg.what = 0;
			msg.arg1 = position;
			// act is parsed to a number, and the handler branches on 0, 1 and 2.
			msg.arg2 = Integer.parseInt(act);
			List<Map<String, Object>> temp = getArticlesList(act, year, week);
			list_articles.set(position, temp);
			if(temp==null)
				msg.what = 1;
			handler_articles.sendMessage(msg);
		}
	}
	/**
	 * A click forwards the stored index and year to chooseMonth; the cast requires the adapter's
	 * context to be a CalendarActivity.
	 */
	public class CallbackToChooseMonth implements View.OnClickListener{
		int position;
		String year;
		public CallbackToChooseMonth(int position,String year) {
			this.position = position;
			this.year = year;
		}
		@Override
		public void onClick(View v) {
			((CalendarActivity)context).chooseMonth(year,position);
		}
	}
}
