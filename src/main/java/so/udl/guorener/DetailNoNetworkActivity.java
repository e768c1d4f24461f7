/*
 * Shows one article stored on the device, looked up by the "aid" intent extra, as styled HTML in a
 * WebView inside a ScrollView, with author, editor and remark credits appended after the body.
 * setReadMode builds the page in the colours of the global reading mode and keeps the scroll
 * offset across reloads, and onResume calls it again when that mode has changed. The WebView and
 * ScrollView touch listeners share startY, endY, isTop and menuIsShow. A downward drag that begins
 * at the top of the scroll closes the screen, a tap shows or hides the bottom bar, and a downward
 * swipe on the top bar closes the screen too. Sharing and the calendar only show a message that
 * they cannot be used offline.
 */
package so.udl.guorener;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Map;

import so.udl.tools.MyDatabase;
import so.udl.tools.MyProgressDialog;
import so.udl.tools.ToastShow;

public class DetailNoNetworkActivity extends Activity {

	ScrollView scrollView;
	TextView tv_other,tv_time,tv_author,tv_title;
	WebView webView;

	RelativeLayout rl_top,rl_bottom;
	LinearLayout ll_middle;
	ToastShow toastShow;

	/**
	 * Shared by both touch listeners and set on each ACTION_DOWN and ACTION_UP; both start at 0
	 * because int fields default to 0.
	 */
	int startY,endY = 0;

	int downY;

	/**
	 * isTop records whether the ScrollView sat at offset 0 when the finger went down; menuIsShow
	 * starts true, matching a bottom bar that is visible at first.
	 */
	boolean isTop = false,menuIsShow = true;

	String aid,content,other,webPadding;

	/**
	 * The reading mode used for the last render, compared in onResume to catch changes.
	 */
	A_static_values.ReadMode currentMode;
	
	boolean isShowed = false; 
	
	MyProgressDialog dialog;

	int padding = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_activity);
		
		// Must be read before dealWith, which uses it as the database key.
		aid = this.getIntent().getStringExtra("aid");
		
		// init must run first, because dealWith ends in setReadMode, which needs the views and
		// webPadding that init prepares.
		init();
		dealWith();
	}


	private void init() {
		
		// Snapshot of the global mode, so that onResume can tell whether it changed while this
		// screen was in the background.
		currentMode = A_static_values.ReadingMode;
		
		padding = dipToPx(10);
		
		// With a density of 2.0, padding is 20, giving
		// "padding-left:20;padding-right:17;padding-top:40;padding-bottom:40", which is spliced
		// into the div style of every mode.
		webPadding = "padding-left:" + padding + ";padding-right:" + (padding-3) + ";padding-top:"+padding*2+";padding-bottom:"+padding*2;
		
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
		
		webView = (WebView) findViewById(R.id.wv_detail_content);
		webView.getSettings().setJavaScriptEnabled(true);  
		// MyWebViewClient hides the WebView while a page loads.
		webView.setWebViewClient(new MyWebViewClient());
		
		/**
		 * 在webview中监听滑动和上拉
		 */
		webView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					
					downY = (int) event.getRawY();
					
					// Raw screen Y is used so the measurement does not shift as the content
					// scrolls under the finger.
					startY = (int) event.getRawY();
					
					// Closing by dragging down is allowed only when the gesture starts with the
					// scroll at offset 0.
					if (scrollView.getScrollY()>0) {
						isTop = false;
					}else {
						isTop = true;
						endY = 0;
					}
					
					break;
					
				case MotionEvent.ACTION_UP:

					endY = (int) event.getRawY();

					// A downward movement of more than 10 px closes the screen, as in the
					// ScrollView listener; 10 px or less is a tap.
					if (isTop&&endY>startY+10) {
						finish();
					}
					
					// For example, a press at 500 and a release at 506 move 6 px, which counts as
					// a tap and toggles the bottom bar.
					if (Math.abs(endY - startY)<=10) {
						
						// The bar is made visible as the show animation starts, so the animation
						// has something to draw.
						if (!menuIsShow) {
							Animation animation = AnimationUtils.loadAnimation(DetailNoNetworkActivity.this,
									R.anim.menu_show);
							animation.setAnimationListener(new Animation.AnimationListener() {

								@Override
								public void onAnimationStart(Animation animation) {
									rl_bottom.setVisibility(View.VISIBLE);
								}

								@Override
								public void onAnimationRepeat(Animation animation) {

								}

								@Override
								public void onAnimationEnd(Animation animation) {

								}
							});
							rl_bottom.startAnimation(animation);
							menuIsShow = true;
						}else if (menuIsShow) {
							Animation animation = AnimationUtils.loadAnimation(DetailNoNetworkActivity.this,
									R.anim.menu_hide);
							animation.setAnimationListener(new Animation.AnimationListener() {

								@Override
								public void onAnimationStart(Animation animation) {
									rl_bottom.setVisibility(View.VISIBLE);
								}

								@Override
								public void onAnimationRepeat(Animation animation) {

								}

								@Override
								public void onAnimationEnd(Animation animation) {
									rl_bottom.setVisibility(View.GONE);
								}
							});
							rl_bottom.startAnimation(animation);
							menuIsShow = false;
						}
						
					}
					
					break;
				}
				
				// Returning false leaves the event to the WebView itself, so scrolling and link
				// taps keep working.
				return false;
			}
		});

		/**
		 * 在scrollView上添加滑动事件的监听
		 */
		scrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:

					startY = (int) event.getRawY();
					downY = (int) event.getRawY();
					
					if (scrollView.getScrollY()>0) {
						isTop = false;
					}else {
						isTop = true;
						endY = 0;
					}

					break;

				case MotionEvent.ACTION_MOVE:

					int moveY = (int) event.getRawY();
					// Tracks the latest finger position while the finger moves.
					downY = moveY;

					break;

				case MotionEvent.ACTION_UP:

					endY = (int) event.getRawY();

					// Only the press and release points are compared; intermediate moves do not
					// matter.
					if (isTop&&endY>startY+10) {
						DetailNoNetworkActivity.this.finish();
					}
					
					if (Math.abs(endY - startY)<=10) {

						if (!menuIsShow) {
							Animation animation = AnimationUtils.loadAnimation(DetailNoNetworkActivity.this,
									R.anim.menu_show);
							animation.setAnimationListener(new Animation.AnimationListener() {

								@Override
								public void onAnimationStart(Animation animation) {
									rl_bottom.setVisibility(View.VISIBLE);
								}

								@Override
								public void onAnimationRepeat(Animation animation) {

								}

								@Override
								public void onAnimationEnd(Animation animation) {

								}
							});
							rl_bottom.startAnimation(animation);
							menuIsShow = true;
						}else if (menuIsShow) {
							Animation animation = AnimationUtils.loadAnimation(DetailNoNetworkActivity.this,
									R.anim.menu_hide);
							animation.setAnimationListener(new Animation.AnimationListener() {

								@Override
								public void onAnimationStart(Animation animation) {
									rl_bottom.setVisibility(View.VISIBLE);
								}

								@Override
								public void onAnimationRepeat(Animation animation) {

								}

								@Override
								public void onAnimationEnd(Animation animation) {
									rl_bottom.setVisibility(View.GONE);
								}
							});
							rl_bottom.startAnimation(animation);
							menuIsShow = false;
						}

					}

					break;

				}

				// Returning false lets the ScrollView go on scrolling normally.
				return false;
			}
		});

		rl_top.setOnTouchListener(new View.OnTouchListener() {

			// This startY shadows the activity field. Its starting value of 1000 applies only when
			// an ACTION_UP arrives without a prior ACTION_DOWN.
			int startY = 1000;

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:

					startY = (int) event.getRawY();

					break;

				case MotionEvent.ACTION_UP:

					int endY = (int) event.getRawY();

					// There is no threshold here: a release any lower than the press closes the
					// screen.
					if (endY>startY) {
						DetailNoNetworkActivity.this.finish();	
					}

					break;
				}

				// Returning true consumes every touch on the top bar.
				return true;
			}
		});
	}
	
	@Override
	protected void onResume() {

		super.onResume();

		// The page is re-rendered only when the global mode differs from the one last rendered, so
		// returning to the screen unchanged does not reload it.
		if (!currentMode.equals(A_static_values.ReadingMode)) {
			setReadMode();
			currentMode = A_static_values.ReadingMode;
		}

	}
	
	/**
	 * 根据分辨率将dip转将px 
	 */
	public int dipToPx(int dip){
		float density = getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: 10 dip at density 1.5 gives 15 + 0.5 = 15.5, which
		// truncates to 15.
		return (int) (dip * density + 0.5f);
	}



	private void dealWith() {

		// Fields come from the locally stored record, so no network is used.
		Map<String, Object> map_detail = MyDatabase.getInstance().getDetailByAid(aid);

		String author = (String) map_detail.get("author");
		String date = (String) map_detail.get("date");
		String descr = (String) map_detail.get("descr");
		String title = (String) map_detail.get("title");
		String editor = (String) map_detail.get("editor");
		String remark = (String) map_detail.get("remark");
		 content = (String) map_detail.get("content");
		String pic = (String) map_detail.get("pic");

		// Each "-" in the stored date is shown as ".".
		tv_time.setText(date.replace("-", "."));
		tv_title.setText(title);
		tv_author.setText(author);
		// The credits are HTML-escaped because they are inserted into markup. String.valueOf turns
		// a null value into the text "null". Because of the "\r\n" separators, each later "<br>"
		// is preceded by a "\r".
		other = "果作者:" + TextUtils.htmlEncode(String.valueOf(author)) +"\r\n果编辑:" + TextUtils.htmlEncode(String.valueOf(editor)) + "\r\n果注:" + TextUtils.htmlEncode(String.valueOf(remark));

		// First render; later renders come from onResume.
		setReadMode();

	}
	public void share(View v){
		toastShow.toastShow("无网模式下无法使用");
	}
	public void settings(View v){
		// onResume compares the reading mode when this screen returns.
		Intent intent = new Intent(this,SettingNoNetworkActivity.class);
		startActivity(intent);
	}
	public void calendar(View v){
		toastShow.toastShow("无网模式下无法使用");
	}

	public void back(View v){
		finish();
	}

	public void collect(View v){
		// When this screen returns, onResume re-renders if the reading mode was changed.
		Intent intent = new Intent(this,D_ReadingModeActivity.class);
		startActivity(intent);
	}
	public void doNothing(View v){}

	class MyWebViewClient extends WebViewClient{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Links open inside the same WebView.
			view.loadUrl(url);
			return super.shouldOverrideUrlLoading(view, url);
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Hiding during a load and showing in onPageFinished avoids displaying a half-drawn
			// page.
			view.setVisibility(View.INVISIBLE);
			super.onPageStarted(view, url, favicon);
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			view.setVisibility(View.VISIBLE);
			super.onPageFinished(view, url);
		}
	}

	public void setReadMode() {

		// Every case follows the same steps: save the scroll offset, build a header with the
		// mode's colours, load the content with newlines turned into <br>, restore the offset
		// later, and set the ScrollView background.
		switch (A_static_values.ReadingMode) {

		case DAY_MODE:

			// Captured before the reload because replacing the page resets the layout. The post
			// queues scrollTo to run after the new content has been laid out.
			final int temp3 = scrollView.getScrollY();  
			String header3="<head> \n" +  
					"<meta http-equiv=\"Contrnt-Type\" content=\"text/html; charset=UTF-8\"> \n"+   
					"<title>Untitled Document</title> \n" +  
					"<style type=\"text/css\">body {font-size: %f; color:;background:#eeeeee}\n"  
					+"</style> \n" +  
					"</head> \n" +  
					"<body> \n" +  
					"<div style=\" font-size:17px; "+webPadding+"; color:#333333;text-align:justify;line-height:1.5; text-justify:inter-ideograph\"> \n";  

			String footer3="</div></body></html>";
			// HTML collapses plain newlines, so each "\n" becomes "<br>" to keep the line breaks.
			// The base URL is null because the page is built in memory.
			webView.loadDataWithBaseURL(null,header3+content.replace("\n","<br>")+other.replace("\n","<br>")+footer3,"text/html", "utf-8", null);  
			scrollView.post(new Runnable() {  
				@Override  
				public void run() {  
					scrollView.scrollTo(0, temp3);  
				}  
			});  
			scrollView.setBackgroundColor(Color.rgb(0xff, 0xff, 0xff));
			break;

		case NIGHT_MODE:

			final int temp2 = scrollView.getScrollY();
			String header2="<head> \n" +  
					"<meta http-equiv=\"Contrnt-Type\" content=\"text/html; charset=UTF-8\"> \n"+   
					"<title>Untitled Document</title> \n" +  
					"<style type=\"text/css\">body {font-size: %f; color:;background:#333333}\n"  
					+"</style> \n" +  
					"</head> \n" +  
					"<body> \n" +  
					"<div style=\" font-size:17px; "+webPadding+";color:#eeeeee;text-align:justify;line-height:1.5; text-justify:inter-ideograph\"> \n";  

			String footer2="</div></body></html>";
			webView.loadDataWithBaseURL(null,header2+content.replace("\n","<br>")+other.replace("\n","<br>")+footer2,"text/html", "utf-8", null);  
			scrollView.post(new Runnable() {  
				@Override  
				public void run() {  
					scrollView.scrollTo(0, temp2);  
				}  
			});  

			// Dark background for night mode.
			scrollView.setBackgroundColor(Color.rgb(0x21, 0x21, 0x21));

			break;

		case GREEN_MODE:
			final int temp = scrollView.getScrollY();
			String header1="<head> \n" +  
					"<meta http-equiv=\"Contrnt-Type\" content=\"text/html; charset=UTF-8\"> \n"+   
					"<title>Untitled Document</title> \n" +  
					"<style type=\"text/css\">body {font-size: %f; color:;background:#a6bf99}\n"  
					+"</style> \n" +  
					"</head> \n" +  
					"<body> \n" +  
					"<div style=\" font-size:17px; "+webPadding+";color:#547749;text-align:justify;line-height:1.5; text-justify:inter-ideograph\"> \n";  

			String footer1="</div></body></html>";
			webView.loadDataWithBaseURL(null,header1+content.replace("\n","<br>")+other.replace("\n","<br>")+footer1,"text/html", "utf-8", null);  
			scrollView.post(new Runnable() {  
				@Override  
				public void run() {  
					scrollView.scrollTo(0, temp);  
				}  
			});  

			// Green-tinted background matching the green page colours.
			scrollView.setBackgroundColor(Color.rgb(0xa3, 0xbd, 0xa0));

			break;

		}
	}
}
