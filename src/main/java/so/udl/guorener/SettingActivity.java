/*
 * Settings screen that shows the user's nickname and the size of the on-disk image cache, routes
 * each button to another screen, and clears both the in-memory and on-disk image caches. At
 * creation a background thread fetches a picture list from the server and stores it in the shared
 * list_pics field, then signals handler_pic. The handler runs on the main thread, reads that list
 * and loads the first picture into the top image view. onResume recomputes the cache size each
 * time the screen becomes visible and closes the screen when the global logout flag is set.
 */
package so.udl.guorener;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

import so.udl.tools.ImageDownloadThread;
import so.udl.tools.ImageDownloadThread.ImageDownloadCallback;
import so.udl.tools.ImageDownloadThread.ImageDownloadItem;
import so.udl.tools.MyProgressDialog;
import so.udl.tools.ToastShow;
import so.udl.xml.SAXSubService;

public class SettingActivity extends Activity {

	TextView tv_cache;
	TextView tv_nick;
	ImageView iv_topimg;
	MyProgressDialog dialog;
	Handler handler_pic;
	View view;
	Bitmap bitmap;
	List<Map<String, Object>> list_pics;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = View.inflate(SettingActivity.this, R.layout.setting_activity,
				null);
		setContentView(view);
		dialog = new MyProgressDialog(SettingActivity.this);
		tv_cache = (TextView) findViewById(R.id.tv_setting_cache);
		tv_nick = (TextView) findViewById(R.id.tv_setting_nick);
		iv_topimg = (ImageView) findViewById(R.id.iv_setting_topimg);
		// Runs on the main thread; what 0 means list_pics was filled by ThreadGetPics, and what 1
		// means the fetch returned null.
		handler_pic = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// 获取图片列表成功时才显示顶部图片
				if (msg.what != 1) {
					// 只有设置显示时才显示图片
					if (list_pics.get(list_pics.size() - 1).get("res")
							.equals("1")) {
						if (list_pics.size() > 1) {
							final String img_url = (String) list_pics.get(0)
									.get("pic");
							if (img_url != null && !img_url.equals("")) {
								// The URL is stored as the view's tag so the asynchronous callback
								// can find this same ImageView by URL inside the inflated layout.
								iv_topimg.setTag(img_url);
								ImageDownloadItem item = new ImageDownloadItem();
								item.imageUrl = img_url;
								item.callback = new ImageDownloadCallback() {

									@Override
									public void update(Bitmap bitmap,
											String imageUrl, boolean firstTime) {
										ImageView view = (ImageView) SettingActivity.this.view
												.findViewWithTag(imageUrl);
										if (view != null && bitmap != null) {

											view.setImageBitmap(bitmap);
										}
									}
								};
								ImageDownloadThread downloadThread = ImageDownloadThread
										.getInstance();
								// A non-null bitmap is shown at once; otherwise any queued
								// download item for this URL is removed from the download thread.
								bitmap = downloadThread
										.downloadWithCache(item);
								if (bitmap != null) {
									iv_topimg.setImageBitmap(bitmap);
								} else {
									if (downloadThread
											.hasItem(item.imageUrl))
										downloadThread.delete(item.imageUrl);
								}
							}
						}
					}
				}
			}
		};
		new Thread(new ThreadGetPics()).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		tv_nick.setText(A_static_values.nick);
		try {
			File dir = new File("/data/data/so.udl.guorener/imgs");
			// If the folder does not exist, listFiles returns null and getFileSize throws; the
			// empty catch below then leaves the label as laid out.
			double capacity = getFileSize(dir);
			// Example: 2,621,440 bytes is over 1,048,576, so it is divided to 2.5 and shown as
			// "2.5MB"; 512,000 bytes gives "500.0KB", and 500 bytes gives "500.0B".
			if (capacity > 1048576) {
				capacity /= 1048576;
				DecimalFormat df = new DecimalFormat("#.0");
				tv_cache.setText(df.format(capacity) + "MB");
			} else if (capacity > 1024) {
				capacity /= 1024;
				DecimalFormat df = new DecimalFormat("#.0");
				tv_cache.setText(df.format(capacity) + "KB");
			} else {
				DecimalFormat df = new DecimalFormat("0.0");
				tv_cache.setText(df.format(capacity) + "B");
			}
		} catch (Exception e) {
		}
		// logout标记为true，则直接关闭该页面
		if (A_static_values.logout) {
			finish();
		}
	}

	/** 登录/登录，返回登录注册页面 */
	public void login(View v) {
		Intent intent = new Intent(SettingActivity.this,
				LoginAndRegisterActivity.class);
		startActivity(intent);
	}

	/** 跳转到我的订单页面 */
	public void myList(View v) {
		Intent intent = new Intent(SettingActivity.this, MyOrdersActivity.class);
		startActivity(intent);
	}

	/** 跳转到我的收藏页面 */
	public void myCollect(View v) {
		Intent intent = new Intent(SettingActivity.this,
				MyCollectActivity.class);
		startActivity(intent);
	}

	/** 跳转到意见反馈页面 */
	public void feedback(View v) {
		Intent intent = new Intent(SettingActivity.this,
				FeedbackActivity.class);
		startActivity(intent);
	}

	/** 跳转到修改密码页面 */
	public void updatePassword(View v) {
		Intent intent = new Intent(SettingActivity.this,
				UpdatePasswordActivity.class);
		startActivity(intent);
	}

	/** 清空缓存 */
	public void clear(View v) {
		dialog.show();
		// 删除ImageDownloadThread实例创建的内存缓存
		ImageDownloadThread.getInstance().clear();
		// 删除物理缓存
		File dir = new File("/data/data/so.udl.guorener/imgs");
		if (dir.exists()) {
			File[] files = dir.listFiles();
			for (File f : files) {
				if (f.isFile()) {
					f.delete();
				}
			}
		}
		dialog.cancel();
		// The label is reset directly rather than recomputed.
		tv_cache.setText("0B");
		new ToastShow(SettingActivity.this).toastShow("已清空缓存");
	}

	/** 跳转到关于我们页面 */
	public void aboutus(View v) {
		Intent intent = new Intent(SettingActivity.this, AboutUsActivity.class);
		startActivity(intent);
	}

	/** 跳转到下载页面 */
	public void download(View v) {
		Intent intent = new Intent(SettingActivity.this,
				D_DownloadRightActivity.class);
		startActivity(intent);
	}

	/** 跳转到注销页面 */
	public void logout(View v) {
		Intent intent = new Intent(SettingActivity.this,
				D_LogoutActivity.class);
		startActivity(intent);
	}

	// 获取文件夹大小
	public long getFileSize(File f) throws Exception {
		long size = 0;
		File flist[] = f.listFiles();
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				size = size + getFileSize(flist[i]);
			} else {
				size = size + flist[i].length();
			}
		}
		return size;
	}

	/**
	 * Sends a POST to the URL held in the get_pic string resource with a 3-second connect timeout
	 * and parses the response with SAXSubService; any exception is printed and null is returned.
	 */
	private List<Map<String, Object>> getPics() {
		List<Map<String, Object>> list_pics = null;
		URL url = null;
		try {
			url = new URL(getResources().getString(R.string.get_pic));
			HttpURLConnection httpURLConnection = (HttpURLConnection) url
					.openConnection();
			httpURLConnection.setConnectTimeout(3000);
			httpURLConnection.setRequestMethod("POST");
			InputStream inputStream = httpURLConnection.getInputStream();
			list_pics = SAXSubService.getPic(inputStream);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list_pics;
	}

	// 获取图片列表
	class ThreadGetPics implements Runnable {

		@Override
		public void run() {
			// Runs off the main thread; the list is written to the activity field before the
			// message is sent, so the handler reads the new value.
			Message msg = new Message();
			msg.what = 0;
			list_pics = getPics();
			if (list_pics == null) {
				msg.what = 1;
			}
			handler_pic.sendMessage(msg);
		}
	}
}
