/*
 * Loads one article's detail over HTTP on a background thread and shows it: the parsed result map
 * is handed to a main-thread Handler, which fills the header views and renders the body as HTML in
 * a WebView styled by the global reading mode. Worker threads and handlers share state through
 * fields such as map_detail and map_return, so each handler must only read a map after its thread
 * has assigned it. The static collect and hasBought fields are public, so they can be read and
 * changed from outside this class; onResume reacts to hasBought and to a changed reading mode.
 * Touch listeners on the content treat a short tap as a toggle for the bottom menu and a downward
 * drag from the top as a request to close the screen.
 */
package so.udl.guorener;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import so.udl.tools.MyDatabase;
import so.udl.tools.MyProgressDialog;
import so.udl.tools.ToastShow;
import so.udl.xml.SAXSubService;

public class DetailActivity extends Activity {

	MyProgressDialog dialog;
	ToastShow toastShow;
	Handler handler_detail;
	Handler handler_collect;
	/**
	 * Assigned by ThreadGetArticlesDetail off the main thread and read by handler_detail and
	 * dealWith; null after a network or parse failure.
	 */
	Map<String, Object> map_detail;
	/**
	 * Result of the collect request, written by ThreadCollect and read by handler_collect.
	 */
	Map<String, Object> map_return;
	String aid = "";
	String descr = "";
	String title = "";
	String author = "";
	String pic = "";
	String content = "";
	String other = "";
	/**
	 * Inline CSS padding built once in init from padding and spliced into every rendered page.
	 */
	String webPadding;
	/**
	 * "0" or "1", taken from the server's collected field in dealWith, flipped by handler_collect
	 * and sent as the act parameter in collect().
	 */
	public static String collect = "";
	/**
	 * When true at onResume, the detail is fetched again with confirm "1" and the flag is cleared.
	 */
	public static boolean hasBought = false;

	TextView tv_other;
	TextView tv_time;
	TextView tv_author;
	TextView tv_title;
	ScrollView scrollView;
	LinearLayout ll_middle;
	RelativeLayout rl_top;
	RelativeLayout rl_bottom;
	ImageView iv_collect;
	TextView tv_buy_article;
	ImageView iv_buy_article;
	WebView webView;

	/**
	 * Raw screen Y coordinates, so scrolling the content does not shift them between press and
	 * release.
	 */
	int downY;
	int startY;
	int endY = 0;
	/**
	 * isTop records whether the scroll view was at offset 0 when the press began; menuIsShow
	 * tracks the bottom menu; isShowed is set only when a response produced displayable content.
	 */
	boolean isTop = false;
	boolean menuIsShow = true;
	boolean isShowed = false;

	/**
	 * Reading mode used for the last render, compared in onResume to detect a change.
	 */
	A_static_values.ReadMode currentMode;

	int padding = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_activity);

		// Replaced in dealWith by the aid the server returns.
		aid = getIntent().getStringExtra("aid");

		// Must run before the handlers can fire and before dialog.show below, since both use the
		// views, toastShow and dialog it creates.
		init();

		handler_collect = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// what 1 means the worker got a null map; otherwise a res of "0" is a server-side
				// failure.
				if (msg.what == 1)
					toastShow.toastShow("请检查网络连接");
				else {
					if (map_return.get("res").equals("0")) {
						toastShow.toastShow("操作失败");
					} else {
						// If the flag was "0" the request added the article, so the icon switches
						// to collected and the flag flips, making the next request send the
						// opposite act.
						if (collect.equals("0")) {
							toastShow.toastShow("收藏成功");
							iv_collect.setImageResource(R.drawable.icon_collect);
							collect = "1";
						} else {
							toastShow.toastShow("取消收藏成功");
							iv_collect
									.setImageResource(R.drawable.icon_collect_no);
							collect = "0";
						}
					}
				}
				// Cancelled on every path so the progress dialog never stays up.
				dialog.cancel();
			}
		};

		handler_detail = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Reset first so sharing is allowed only after this response yields content.
				isShowed = false;
				if (msg.what == 1)
					toastShow.toastShow("请检查网络连接");
				else {
					// res "3" shows and caches full content; "2" and "4" show content without
					// caching plus a buy button; "1" is a missing user; anything else fails. For
					// "2", dealWith(false) runs and the button opens OrderListActivity.
					if ("3".equals(map_detail.get("res"))) {
						isShowed = true;
						dealWith(true);
						iv_buy_article.setVisibility(View.GONE);
					} else if ("1".equals(map_detail.get("res"))) {
						toastShow.toastShow("用户不存在");
						iv_buy_article.setVisibility(View.GONE);
					} else if ("2".equals(map_detail.get("res"))) {
						isShowed = true;
						dealWith(false);
						iv_buy_article.setVisibility(View.VISIBLE);
						// The listener is replaced on each response so the button follows the
						// latest res code.
						iv_buy_article.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(DetailActivity.this,
										OrderListActivity.class);
								startActivity(intent);

							}
						});
					} else if ("4".equals(map_detail.get("res"))) {
						isShowed = true;
						dealWith(false);
						iv_buy_article.setVisibility(View.VISIBLE);
						iv_buy_article.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(DetailActivity.this,
										D_BuyArticleActivity.class);
								startActivity(intent);

							}
						});
					} else {
						toastShow.toastShow("获取文章详细失败");
						iv_buy_article.setVisibility(View.GONE);
					}
				}
				dialog.cancel();
			}

		};

		// The handler cancels this dialog. confirm "0" is the first load; onResume uses "1" after
		// a purchase.
		dialog.show();
		new Thread(new ThreadGetArticlesDetail("0")).start();
	}

	private void init() {
		toastShow = new ToastShow(this);
		dialog = new MyProgressDialog(this);
		tv_other = (TextView) findViewById(R.id.tv_detail_other);
		tv_time = (TextView) findViewById(R.id.tv_detail_time);
		tv_author = (TextView) findViewById(R.id.tv_detail_author);
		tv_title = (TextView) findViewById(R.id.tv_detail_title);
		scrollView = (ScrollView) findViewById(R.id.sv_detail);
		ll_middle = (LinearLayout) findViewById(R.id.ll_detail_middle);
		rl_top = (RelativeLayout) findViewById(R.id.rl_detail_top);
		rl_bottom = (RelativeLayout) findViewById(R.id.rl_detail_bottom);
		iv_collect = (ImageView) findViewById(R.id.iv_detail_collect);
		tv_buy_article = (TextView) findViewById(R.id.tv_detail_buy_articles);
		iv_buy_article = (ImageView) findViewById(R.id.iv_detail_buy_articles);
		currentMode = A_static_values.ReadingMode;
		webView = (WebView) findViewById(R.id.wv_detail_content);
		// 10 dip in pixels; at density 2.0 this is 20, giving
		// "padding-left:20;padding-right:17;padding-top:40;padding-bottom:40".
		padding = dipToPx(10);
		webPadding = "padding-left:" + padding + ";padding-right:"
				+ (padding - 3) + ";padding-top:" + (padding * 2)
				+ ";padding-bottom:" + (padding * 2);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new MyWebViewClient());

		webView.setOnTouchListener(new View.OnTouchListener() {
			// 在顶部下拉时返回，轻点时显示或隐藏底部菜单
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// These fields are shared with the scroll view's listener; endY is reset only
					// when the press starts at the top.
					downY = (int) event.getRawY();
					startY = (int) event.getRawY();

					if (scrollView.getScrollY() > 0)
						isTop = false;
					else {
						isTop = true;
						endY = 0;
					}
					break;
				case MotionEvent.ACTION_UP:
					endY = (int) event.getRawY();
					// When the press started at the top, a downward drag of more than 10 px
					// closes the screen.
					if (isTop) {
						if (endY > startY + 10) {
							finish();
						}
					}
					// A release within 10 px of the press counts as a tap: 500 to 505 toggles the
					// menu, while 500 to 530 does not, and closes the screen if the press began at
					// the top.
					if (Math.abs(endY - startY) <= 10) {
						if (!menuIsShow) {
							Animation animation = AnimationUtils
									.loadAnimation(DetailActivity.this,
											R.anim.menu_show);
							animation
									.setAnimationListener(new Animation.AnimationListener() {

										@Override
										public void onAnimationStart(
												Animation animation) {
											// Made visible at start because the view is GONE after
											// a hide and the show animation would otherwise not be
											// seen.
											rl_bottom.setVisibility(View.VISIBLE);
										}

										@Override
										public void onAnimationRepeat(
												Animation animation) {
										}

										@Override
										public void onAnimationEnd(
												Animation animation) {
										}
									});
							rl_bottom.startAnimation(animation);
							menuIsShow = true;
						} else if (menuIsShow) {
							Animation animation = AnimationUtils
									.loadAnimation(DetailActivity.this,
											R.anim.menu_hide);
							animation
									.setAnimationListener(new Animation.AnimationListener() {

										@Override
										public void onAnimationStart(
												Animation animation) {
											// Kept visible while the hide animation plays, then
											// set GONE at its end.
											rl_bottom.setVisibility(View.VISIBLE);
										}

										@Override
										public void onAnimationRepeat(
												Animation animation) {
										}

										@Override
										public void onAnimationEnd(
												Animation animation) {
											rl_bottom.setVisibility(View.GONE);
										}
									});
							rl_bottom.startAnimation(animation);
							menuIsShow = false;
						}
					}
					break;
				}
				// Returning false lets the WebView and ScrollView still handle the event for
				// scrolling.
				return false;
			}
		});

		// Applies the same tap and pull-to-close rules as the WebView listener, using the same
		// shared fields.
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startY = (int) event.getRawY();
					downY = (int) event.getRawY();

					if (scrollView.getScrollY() > 0)
						isTop = false;
					else {
						isTop = true;
						endY = 0;
					}
					break;

				case MotionEvent.ACTION_MOVE:
					int moveY = (int) event.getRawY();

					downY = moveY;
					break;

				case MotionEvent.ACTION_UP:
					endY = (int) event.getRawY();
					// An UP always follows the DOWN that set isTop and startY, so both refer to
					// the same gesture.
					if (isTop && endY > startY + 10) {
						finish();
					}
					if (Math.abs(endY - startY) <= 10) {
						if (!menuIsShow) {
							Animation animation = AnimationUtils
									.loadAnimation(DetailActivity.this,
											R.anim.menu_show);
							animation
									.setAnimationListener(new Animation.AnimationListener() {

										@Override
										public void onAnimationStart(
												Animation animation) {
											rl_bottom.setVisibility(View.VISIBLE);
										}

										@Override
										public void onAnimationRepeat(
												Animation animation) {
										}

										@Override
										public void onAnimationEnd(
												Animation animation) {
										}
									});
							rl_bottom.startAnimation(animation);
							menuIsShow = true;
						} else if (menuIsShow) {
							Animation animation = AnimationUtils
									.loadAnimation(DetailActivity.this,
											R.anim.menu_hide);
							animation
									.setAnimationListener(new Animation.AnimationListener() {

										@Override
										public void onAnimationStart(
												Animation animation) {
											rl_bottom.setVisibility(View.VISIBLE);
										}

										@Override
										public void onAnimationRepeat(
												Animation animation) {
										}

										@Override
										public void onAnimationEnd(
												Animation animation) {
											rl_bottom.setVisibility(View.GONE);
										}
									});
							rl_bottom.startAnimation(animation);
							menuIsShow = false;
						}
					}
					break;
				}
				return false;
			}
		});

		rl_top.setOnTouchListener(new View.OnTouchListener() {
			// Shadows the activity field; the start value of 1000 only matters if an UP arrives
			// without a prior DOWN.
			int startY = 1000;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int endY;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startY = (int) event.getRawY();

					break;
				case MotionEvent.ACTION_UP:
					endY = (int) event.getRawY();
					// Any downward drag on the top bar, even 1 px, closes the screen.
					if (endY > startY) {
						finish();
					}

					break;
				}
				// Consuming every event keeps the bar's touches from reaching other listeners.
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (A_static_values.logout)
			finish();
		// Re-renders only when the global mode differs from the last render, such as after
		// returning from the reading mode screen.
		if (!currentMode.equals(A_static_values.ReadingMode)) {
			setReadMode();
			currentMode = A_static_values.ReadingMode;
		}
		if (hasBought) {
			dialog.show();
			new Thread(new ThreadGetArticlesDetail("1")).start();
			// Cleared so a later resume does not fetch again.
			hasBought = false;
		}
	}

	private void dealWith(boolean needSave) {
		aid = (String) map_detail.get("aid");
		author = (String) map_detail.get("author");
		String date = (String) map_detail.get("date");
		descr = (String) map_detail.get("descr");
		title = (String) map_detail.get("title");
		String editor = (String) map_detail.get("editor");
		String remark = (String) map_detail.get("remark");
		// Overwrites the shared flag with the server's state before any collect request uses it.
		collect = (String) map_detail.get("collected");
		content = (String) map_detail.get("content");
		pic = (String) map_detail.get("pic");

		// Only res "3" saves; the first database row with this aid and no content receives the
		// detail, and the break stops after that write.
		if (needSave) {
			List<Map<String, Object>> listId = MyDatabase.getInstance()
					.getIdArticles();
			for (Map<String, Object> map : listId) {
				// Concatenating with "" lets a non-String stored aid compare by its text.
				String aidInDatabase = "" + map.get("aid");
				boolean hasContent = (Boolean) map.get("hasContent");
				if (aid.equals(aidInDatabase) && (hasContent == false)) {
					MyDatabase.getInstance().set_detail(aid, remark, editor,
							content);
					break;
				}
			}
		}
		// Hyphens in the date become dots.
		tv_time.setText(date.replace("-", "."));
		tv_title.setText(title);
		tv_author.setText(author);
		// Author, editor and remark are HTML-escaped because they are inserted into the page as
		// text.
		other = "果作者:" + htmlText(author) + "<br>果编辑:" + htmlText(editor)
				+ "<br>果注:" + htmlText(remark);
		if (!needSave) {
			// Adds two line breaks before the footer when content is not cached.
			other = "<br><br>" + other;
		}
		setReadMode();
	}

	private static String htmlText(String text) {
		// A null value renders as the text "null"; others are escaped, so "<b>" becomes
		// "&lt;b&gt;".
		return text == null ? "null" : TextUtils.htmlEncode(text);
	}

	/**
	 * Builds one full HTML page from a mode-specific head, content and footer with newlines turned
	 * into <br>, loads it with no base URL, and restores the previous scroll offset. The modes
	 * differ only in colours.
	 */
	public void setReadMode() {
		switch (A_static_values.ReadingMode) {
		case NIGHT_MODE:
			// Captured before the reload, which would otherwise leave the reader at a different
			// position.
			final int temp = scrollView.getScrollY();
			String head = "<head> \n<meta http-equiv=\"Contrnt-Type\" content=\"text/html; charset=UTF-8\"> \n<title>Untitled Document</title> \n<style type=\"text/css\">body {font-size: %f; color:;background:#333333}\n</style> \n</head> \n<body> \n<div style=\" font-size:17px; "
					+ webPadding
					+ "; color:#eeeeee;text-align:justify;line-height:1.5; text-justify:inter-ideograph\"> \n";
			String end = "</div></body></html>";
			webView.loadDataWithBaseURL(
					null,
					head + content.replace("\n", "<br>")
							+ other.replace("\n", "<br>") + end, "text/html",
					"utf-8", null);
			// Posted so the scroll is applied after the events already queued on the view.
			scrollView.post(new Runnable() {

				@Override
				public void run() {
					scrollView.scrollTo(0, temp);
				}
			});
			scrollView.setBackgroundColor(Color.rgb(33, 33, 33));
			tv_buy_article.setTextColor(Color.rgb(81, 198, 31));
			break;
		case DAY_MODE:
			final int temp2 = scrollView.getScrollY();
			String head2 = "<head> \n<meta http-equiv=\"Contrnt-Type\" content=\"text/html; charset=UTF-8\"> \n<title>Untitled Document</title> \n<style type=\"text/css\">body {font-size: %f; color:;background:#eeeeee}\n</style> \n</head> \n<body> \n<div style=\" font-size:17px; "
					+ webPadding
					+ ";color:#333333;text-align:justify;line-height:1.5; text-justify:inter-ideograph\"> \n";
			String end2 = "</div></body></html>";
			webView.loadDataWithBaseURL(
					null,
					head2 + content.replace("\n", "<br>")
							+ other.replace("\n", "<br>") + end2, "text/html",
					"utf-8", null);
			scrollView.post(new Runnable() {

				@Override
				public void run() {
					scrollView.scrollTo(0, temp2);
				}
			});
			scrollView.setBackgroundColor(Color.rgb(255, 255, 255));
			tv_buy_article.setTextColor(Color.rgb(81, 198, 31));
			break;
		case GREEN_MODE:
			final int temp3 = scrollView.getScrollY();
			String head3 = "<head> \n<meta http-equiv=\"Contrnt-Type\" content=\"text/html; charset=UTF-8\"> \n<title>Untitled Document</title> \n<style type=\"text/css\">body {font-size: %f; color:;background:#a6bf99}\n</style> \n</head> \n<body> \n<div style=\" font-size:17px; "
					+ webPadding
					+ ";color:#547749;text-align:justify;line-height:1.5; text-justify:inter-ideograph\"> \n";
			String end3 = "</div></body></html>";
			webView.loadDataWithBaseURL(
					null,
					head3 + content.replace("\n", "<br>")
							+ other.replace("\n", "<br>") + end3, "text/html",
					"utf-8", null);
			scrollView.post(new Runnable() {

				@Override
				public void run() {
					scrollView.scrollTo(0, temp3);
				}
			});
			scrollView.setBackgroundColor(Color.rgb(163, 189, 160));
			tv_buy_article.setTextColor(Color.rgb(54, 77, 49));
			break;
		}
	}

	/**
	 * Appends user, aid and confirm to a base URL from resources, sends a POST with a 3 second
	 * connect timeout and parses the reply; any exception is printed and null is returned, which
	 * the worker turns into what 1. Blocks, so it is called only off the main thread.
	 */
	private Map<String, Object> getArticlesDetail(String confirm) {
		Map<String, Object> map = null;
		try {
			URL url = new URL(
					getResources().getString(R.string.detail)
							+ "user="
							+ A_static_values.userId + "&aid=" + aid
							+ "&confirm=" + confirm);
			HttpURLConnection httpURLConnection = (HttpURLConnection) url
					.openConnection();
			httpURLConnection.setConnectTimeout(3000);
			httpURLConnection.setRequestMethod("POST");

			InputStream inputStream = httpURLConnection.getInputStream();
			map = SAXSubService.getArticleDetail(inputStream);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * Same request pattern as getArticlesDetail, sending the current collect flag as act.
	 */
	private Map<String, Object> collect() {
		Map<String, Object> map = null;

		try {
			URL url = new URL(getResources().getString(R.string.collect)
					+ "user=" + A_static_values.userId + "&aid=" + aid
					+ "&act=" + collect);
			HttpURLConnection httpURLConnection = (HttpURLConnection) url
					.openConnection();
			httpURLConnection.setConnectTimeout(3000);
			httpURLConnection.setRequestMethod("POST");

			InputStream inputStream = httpURLConnection.getInputStream();
			map = SAXSubService.collect(inputStream);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * Hides the WebView from page start until page finish, so a half-rendered page is not seen.
	 */
	class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Links open inside this same WebView.
			view.loadUrl(url);
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			view.setVisibility(View.INVISIBLE);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			view.setVisibility(View.VISIBLE);
			super.onPageFinished(view, url);
		}
	}

	/**
	 * Runs the blocking fetch, stores the map for the handler, then posts what 0 on success or 1
	 * on null.
	 */
	class ThreadGetArticlesDetail implements Runnable {
		String confirm;

		public ThreadGetArticlesDetail(String confirm) {
			this.confirm = confirm;
		}

		@Override
		public void run() {
			Message msg = new Message();
			msg.what = 0;
			map_detail = getArticlesDetail(confirm);
			if (map_detail == null)
				msg.what = 1;
			handler_detail.sendMessage(msg);
		}
	}

	/**
	 * Same pattern as ThreadGetArticlesDetail for the collect request, reporting to
	 * handler_collect.
	 */
	class ThreadCollect implements Runnable {
		@Override
		public void run() {
			Message msg = new Message();
			msg.what = 0;
			map_return = collect();
			if (map_return == null)
				msg.what = 1;
			handler_collect.sendMessage(msg);
		}
	}

	/**
	 * The View parameter lets this and the following methods act as click handlers.
	 */
	public void share(View v) {
		// Passes the fields last filled by dealWith; refused until a response has shown content.
		if (isShowed) {
			Intent intent = new Intent(DetailActivity.this,
					ShareActivity.class);
			intent.putExtra("aid", aid);
			intent.putExtra("descr", descr);
			intent.putExtra("pic", pic);
			intent.putExtra("author", author);
			intent.putExtra("title", title);
			startActivity(intent);
		} else {
			toastShow.toastShow("无分享内容");
		}
	}

	public void settings(View v) {
		Intent intent = new Intent(DetailActivity.this, SettingActivity.class);
		startActivity(intent);
	}

	public void calendar(View v) {
		Intent intent = new Intent(DetailActivity.this, CalendarActivity.class);
		startActivity(intent);
	}

	/**
	 * Adds 0.5 before truncating to round: 3 dip at density 1.5 is 4.5 + 0.5, giving 5.
	 */
	public int dipToPx(int dip) {
		float density = getResources().getDisplayMetrics().density;
		return (int) (dip * density + 0.5f);
	}

	public void back(View v) {
		finish();
	}

	/**
	 * Opens D_ReadingModeActivity; a mode change made meanwhile is rendered by onResume on return.
	 */
	public void collect(View v) {
		Intent intent = new Intent(DetailActivity.this,
				D_ReadingModeActivity.class);
		startActivity(intent);
	}

	/**
	 * Empty body, so a click routed here has no effect.
	 */
	public void doNothing(View v) {
	}
}
