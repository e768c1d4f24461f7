/*
 * A ViewPager adapter that shows one article per page from a list of maps holding aid, author,
 * date, descr, title and pic. When no_more is false it adds one extra trailing page that shows
 * only a progress bar. Tapping a page's image opens ImageActivity. Tapping its bottom bar either
 * sends a logged-out user to login, or stores that page's aid and starts ThreadGetArticlesDetail.
 * That thread calls getArticlesDetail, stores the result in map_detail, then messages
 * handler_detail, which picks the next screen from the "res" code.
 */
package so.udl.guorener;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.view.View;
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
import so.udl.tools.MyProgressDialog;
import so.udl.tools.ToastShow;
import so.udl.xml.SAXSubService;

public class CopyOfAdapterMainViewPager extends PagerAdapter {
	Context context;
	/**
	 * Caches each inflated article page by its position, so a page that is destroyed and later
	 * created again reuses the same View instead of inflating a new one.
	 */
	Map<Integer, View> map = new HashMap<Integer, View>();
	List<Map<String, Object>> list;
	boolean no_more;
	MyProgressDialog dialog;
	ToastShow toastShow;
	Handler handler_detail;
	Map<String, Object> map_detail;
	/**
	 * Holds whatever downloadWithCache last returned, for whichever page was bound most recently.
	 */
	Bitmap bitmap;
	/**
	 * The aid of the last bottom bar that was tapped; getArticlesDetail reads it to build its
	 * request URL.
	 */
	String aid;

	public CopyOfAdapterMainViewPager(Context context,
			List<Map<String, Object>> list, boolean no_more) {
		this.context = context;
		this.list = list;
		this.no_more = no_more;
		toastShow = new ToastShow(context);
		dialog = new MyProgressDialog(context);

		// A Handler created without a Looper is bound to the thread that builds the adapter, so
		// these results are handled there. It reads map_detail, which the worker thread assigns
		// before sending the message. The dialog is cancelled on every branch.
		handler_detail = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// what == 1 means getArticlesDetail returned null, for example after a network or
				// parse error; map_detail is not read in that case.
				if (msg.what == 1) {
					toastShow.toastShow("请检查网络连接");
				} else if ("3".equals(map_detail.get("res"))) {
					Intent intent = new Intent(CopyOfAdapterMainViewPager.this.context,
							DetailActivity.class);
					intent.putExtra("aid", aid);
					CopyOfAdapterMainViewPager.this.context.startActivity(intent);
				} else if ("1".equals(map_detail.get("res"))) {
					toastShow.toastShow("用户不存在");
				} else if ("2".equals(map_detail.get("res"))) {
					toastShow.toastShow("不在订阅期内");
					Intent intent = new Intent(CopyOfAdapterMainViewPager.this.context,
							OrderListActivity.class);
					CopyOfAdapterMainViewPager.this.context.startActivity(intent);
				} else {
					toastShow.toastShow("获取文章详细失败");
				}
				dialog.cancel();
			}
		};
	}

	public int getCount() {
		// Example: three articles with no_more false gives four pages, and index 3 is the loading
		// page; with no_more true it gives three. A null list gives zero pages.
		return (list == null) ? 0 : (no_more ? list.size() : list.size() + 1);
	}

	public boolean isViewFromObject(View view, Object object) {
		return object == view;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewGroup) container).removeView((View) object);
	}

	public Object instantiateItem(ViewGroup container, final int position) {

		// The trailing loading page is inflated fresh each time and is not cached in the map.
		if (!no_more && position == list.size()) {
			View view = View.inflate(context,
					R.layout.main_viewpager_view_progressbar, null);
			container.addView(view);
			return view;
		}

		View view = map.get(position);
		if (view == null) {
			view = View.inflate(context, R.layout.main_viewpager_view, null);
			map.put(position, view);
		}

		final String aid = (String) list.get(position).get("aid");
		String author = (String) list.get(position).get("author");
		String date = (String) list.get(position).get("date");
		final String descr = (String) list.get(position).get("descr");
		String title = (String) list.get(position).get("title");
		final String pic = (String) list.get(position).get("pic");

		final ImageView iv_img = (ImageView) view
				.findViewById(R.id.iv_main_viewpager_img);
		RelativeLayout rl_bottom = (RelativeLayout) view
				.findViewById(R.id.rl_viewpager_bottom);
		TextView tv_author = (TextView) view
				.findViewById(R.id.tv_main_viewpager_author);
		TextView tv_time = (TextView) view
				.findViewById(R.id.tv_main_viewpager_time);
		TextView tv_content = (TextView) view
				.findViewById(R.id.tv_main_viewpager_content);
		TextView tv_title = (TextView) view
				.findViewById(R.id.tv_main_viewpager_title);

		tv_author.setText("——" + author);
		tv_time.setText(date.replace("-", "."));
		tv_content.setText(descr);
		tv_title.setText(title);

		// The ImageView is tagged with its URL so that the async callback can find it with
		// findViewWithTag. A bitmap is applied only if the view still carries that exact URL.
		if (pic != null && !pic.equals("")) {
			iv_img.setTag(pic);

			ImageDownloadThread.ImageDownloadItem item = new ImageDownloadThread.ImageDownloadItem();
			item.imageUrl = pic;

			final View itemView = view;

			item.callback = new ImageDownloadThread.ImageDownloadCallback() {

				public void update(Bitmap bitmap, String imageUrl, boolean firstTime) {
					ImageView imageView = (ImageView) itemView
							.findViewWithTag(imageUrl);
					if (imageView != null && bitmap != null) {
						imageView.setImageBitmap(bitmap);
					}
				}
			};

			ImageDownloadThread imageDownloadThread = ImageDownloadThread.getInstance();

			// A non-null result is shown at once. If the result is null and the thread reports the
			// URL as pending, that entry is removed from the thread.
			bitmap = imageDownloadThread.downloadWithCache(item);

			if (bitmap != null) {
				iv_img.setImageBitmap(bitmap);
			} else if (imageDownloadThread.hasItem(item.imageUrl)) {
				imageDownloadThread.delete(item.imageUrl);
			}
		}

		iv_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ImageActivity.class);
				intent.putExtra("pic", pic);
				intent.putExtra("descr", descr);
				context.startActivity(intent);
			}
		});

		rl_bottom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Copies this page's aid into the shared field before starting the thread, because
				// the thread reads the field rather than taking a parameter.
				CopyOfAdapterMainViewPager.this.aid = aid;

				// A null or empty userId counts as logged out, so no request is sent.
				if (A_static_values.userId == null
						|| A_static_values.userId.equals("")) {
					Intent intent = new Intent(context,
							LoginAndRegisterActivity.class);
					context.startActivity(intent);
				} else {
					dialog.show();
					new Thread(new ThreadGetArticlesDetail()).start();
				}
			}
		});

		container.addView(view);
		return view;
	}

	class ThreadGetArticlesDetail implements Runnable {

		public void run() {
			Message msg = new Message();
			msg.what = 0;
			// map_detail is assigned before sendMessage, so the handler sees the new value when it
			// runs.
			map_detail = getArticlesDetail();

			if (map_detail == null) {
				msg.what = 1;
			}
			handler_detail.sendMessage(msg);
		}
	}

	private Map<String, Object> getArticlesDetail() {
		try {
			// The request URL is the R.string.detail prefix followed by user and aid query
			// parameters. It uses POST with a 3-second connect timeout, and any exception is
			// printed and turns into a null result.
			URL url = new URL(
					context.getResources().getString(R.string.detail) + "user="
							+ A_static_values.userId + "&aid=" + aid);
			HttpURLConnection httpURLConnection = (HttpURLConnection) url
					.openConnection();
			httpURLConnection.setConnectTimeout(3000);
			httpURLConnection.setRequestMethod("POST");
			InputStream in = httpURLConnection.getInputStream();

			return SAXSubService.getArticleDetail(in);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
