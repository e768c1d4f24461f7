/*
 * Shares a book, passed in through intent extras, to a WeChat chat, the WeChat timeline or Weibo,
 * and toggles the book's collected state on the server. onCreate starts a background download of
 * the cover, which savePicture writes to a local JPEG and then marks with hasDownLoad. The share
 * methods attach that file as a thumbnail or upload only once the flag is set; until then they
 * send text alone. Collecting and Weibo posting report back through handler_collect or
 * handler_share, which show a toast, update the view and close the shared progress dialog.
 */
package so.udl.guorener;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.legacy.StatusesAPI;
import com.tencent.mm.sdk.openapi.GetMessageFromWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import so.udl.tools.MyProgressDialog;
import so.udl.tools.ToastShow;
import so.udl.xml.SAXSubService;

public class ShareActivity extends Activity {
	// 微博
	final String URL = "http://app.novel.example/home/";
	/**
	 * Set by the Weibo auth listener from the authorize result and saved to preferences;
	 * shareToWeibo uses its own local copies instead.
	 */
	String token, expires_in;
	WeiboAuth weibo;
	Oauth2AccessToken accessToken;
	SharedPreferences preferences;
	MyProgressDialog dialog;
	ToastShow toastShow;
	/**
	 * Text posted with every share, built in onCreate from the title and author.
	 */
	String share_info = "";

	/**
	 * pathName and fileName stay null until savePicture runs, so callers check them or hasDownLoad
	 * before joining them into a path.
	 */
	String pathName;// 图片路径
	String fileName;
	/**
	 * Written by the download thread and read on the UI thread; volatile makes the new value
	 * visible there, and it turns true only after the JPEG is fully written and closed.
	 */
	volatile boolean hasDownLoad = false;
	String aid = "", descr = "", pic = "", author = "", title = "";

	Handler handler_share, handler_collect;
	/**
	 * Parsed reply to the collect request: ThreadCollect writes it before posting its message, and
	 * handler_collect reads it afterwards.
	 */
	Map<String, Object> map_return;
	LinearLayout ll_collect;

	private IWXAPI api;
	// 微博
	final String CONSUMER_KEY = "YOUR_WEIBO_APP_KEY";// 应用的唯一标示
	final String redirectUrl = "http://www.sina.com";// 应用的回调页
	final String SCOPE = "email,direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
			+ "follow_app_official_microblog," + "invitation_write";
	final String APP_ID = "YOUR_WECHAT_APP_ID";

	/**
	 * Builds a new WeChat API handle and registers the app id; each WeChat share method calls this
	 * before sendReq.
	 */
	private void reqToWx() {
		api = WXAPIFactory.createWXAPI(ShareActivity.this, APP_ID, true);
		api.registerApp(APP_ID);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_activity);
		Intent intent = getIntent();
		aid = intent.getStringExtra("aid");
		descr = intent.getStringExtra("descr");
		pic = intent.getStringExtra("pic");
		author = intent.getStringExtra("author");
		title = intent.getStringExtra("title");
		// Downloads the cover from pic on a worker thread so onCreate does not block. Any failure,
		// such as the 3500 ms connect timeout or an image that cannot be decoded, is swallowed and
		// leaves hasDownLoad false, so later shares go out without an image.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(pic)
							.openConnection();
					conn.setConnectTimeout(3500);
					conn.setRequestMethod("GET");
					InputStream inStream = conn.getInputStream();
					Bitmap bitmap = BitmapFactory.decodeStream(inStream);
					inStream.close();
					conn.disconnect();
					savePicture(bitmap);
				} catch (Exception e) {
				}
			}
		}).start();
		// For example, title "A" and author "B" give "A  —— B".
		share_info = title + "  —— " + author;
		// Must run before the handlers and the collect-button code below, which use dialog,
		// toastShow and ll_collect.
		init();

		// what 0 means the Weibo post failed and any other value means it succeeded; both paths
		// close the dialog shown before posting.
		handler_share = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 0) {
					toastShow.toastShow("分享失败");
				} else {
					toastShow.toastShow("分享成功");
				}
				dialog.cancel();
			}
		};
		// what 1 means collect() returned null. Otherwise res "0" is a server refusal, and any
		// other res flips DetailActivity.collect and the button background; for example, "0"
		// becomes "1" and the button shows the cancel-collect image.
		handler_collect = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					toastShow.toastShow("请检查网络连接");
				} else {
					if (map_return.get("res").equals("0")) {
						toastShow.toastShow("操作失败");
					} else {
						if (DetailActivity.collect.equals("0")) {
							toastShow.toastShow("收藏成功");
							ll_collect
									.setBackgroundResource(R.drawable.item_my_collect_cancel);
							DetailActivity.collect = "1";
						} else {
							toastShow.toastShow("取消收藏成功");
							DetailActivity.collect = "0";
							ll_collect
									.setBackgroundResource(R.drawable.item_my_collect);
						}
					}
				}
				dialog.cancel();
			}
		};
		// Shows the cancel image only when the shared state is exactly "1"; null or any other
		// value shows the plain collect image.
		if (DetailActivity.collect != null
				&& DetailActivity.collect.equals("1")) {
			ll_collect.setBackgroundResource(R.drawable.item_my_collect_cancel);
		} else {
			ll_collect.setBackgroundResource(R.drawable.item_my_collect);
		}
	}

	private void init() {
		dialog = new MyProgressDialog(ShareActivity.this);
		toastShow = new ToastShow(ShareActivity.this);
		ll_collect = (LinearLayout) findViewById(R.id.ll_share_collect);
	}

	/**
	 * Sends the user id, the book id and the current collect state (as act) to the collect
	 * endpoint, then parses the XML reply. Any exception yields null, which ThreadCollect reports
	 * as a network error.
	 */
	private Map<String, Object> collect() {
		InputStream inputStream;
		Map<String, Object> map = null;
		try {
			URL url = new URL(getResources().getString(R.string.collect)
					+ "user=" + A_static_values.userId + "&aid=" + aid + "&act="
					+ DetailActivity.collect);
			HttpURLConnection httpURLConnection = (HttpURLConnection) url
					.openConnection();
			httpURLConnection.setConnectTimeout(3000);
			httpURLConnection.setRequestMethod("POST");
			inputStream = httpURLConnection.getInputStream();
			map = SAXSubService.collect(inputStream);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * Writes the bitmap as a quality-100 JPEG to share.jpg in the app's data directory. It creates
	 * the directory and file if they are missing and overwrites any earlier image. Runs on the
	 * download thread.
	 */
	public void savePicture(Bitmap bitmap) {
		pathName = "/data/data/" + getPackageName();
		File path = new File(pathName);
		if (!path.exists()) {
			path.mkdirs();
		}
		fileName = "/share.jpg";
		File imageFile = new File(path, fileName);
		if (!imageFile.exists()) {
			try {
				imageFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(imageFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
			// Set last, so readers never see true for a partly written file.
			hasDownLoad = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs collect() off the UI thread and posts what 0 for a parsed reply, or what 1 for null, to
	 * handler_collect.
	 */
	class ThreadCollect implements Runnable {
		@Override
		public void run() {
			Message msg = new Message();
			msg.what = 0;
			map_return = collect();
			if (map_return == null) {
				msg.what = 1;
			}
			handler_collect.sendMessage(msg);
		}
	}

	public void back(View v) {
		finish();
	}

	/**
	 * Sends a request only when the current collect state is non-null and non-empty; otherwise it
	 * shows a failure toast without any network call.
	 */
	public void collect(View v) {
		if (DetailActivity.collect != null && !DetailActivity.collect.equals("")) {
			dialog.show();
			new Thread(new ThreadCollect()).start();
		} else {
			toastShow.toastShow("操作失败");
		}
	}

	/**
	 * Sends a bare GetMessageFromWX request with no content attached.
	 */
	public void shareToWeixin2(View v) {
		reqToWx();
		GetMessageFromWX.Req req = new GetMessageFromWX.Req();
		api.sendReq(req);
	}

	/**
	 * Sends the book as a web page link. The scene is left at the request's default, unlike
	 * shareToWeixinFriendsCircle, which sets the timeline scene.
	 */
	public void shareToWeixin(View v) {
		reqToWx();
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = URL;
		WXMediaMessage mediaMessage = new WXMediaMessage(
				webpage);
		mediaMessage.title = "果仁小说";
		mediaMessage.description = share_info;
		final String path = pathName + fileName;
		File file = new File(path);
		// 分享图片还在下载或下载失败时不带缩略图
		if (hasDownLoad && file.exists()) {
			// Two-pass decode: the first pass, with inJustDecodeBounds, reads only the image size;
			// the second decodes a subsampled bitmap for the thumbnail.
			BitmapFactory.Options opts = new BitmapFactory.Options();// 生成分享缩略图
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			opts.inJustDecodeBounds = false;
			final int cx = opts.outWidth / 100;
			final int cy = opts.outHeight / 100;
			// Aims at about 100 px on the larger side. A 640x480 cover gives cx 6, cy 4 and be 6.
			// A cover under 100 px in both sides gives 0, which is clamped to 1, so it decodes at
			// full size.
			int be = Math.max(cx, cy);
			if (be <= 0) {
				be = 1;
			}
			opts.inSampleSize = be;
			mediaMessage.thumbData = Util.bmpToByteArray(BitmapFactory
					.decodeFile(path, opts), true);
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the transaction id, so requests sent at
		// different moments get different ids.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = mediaMessage;
		api.sendReq(req);
	}

	/**
	 * Same link and thumbnail logic as shareToWeixin, but the request targets the WeChat timeline
	 * scene.
	 */
	public void shareToWeixinFriendsCircle(View v) {
		reqToWx();
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = URL;
		WXMediaMessage mediaMessage = new WXMediaMessage(
				webpage);
		mediaMessage.title = "果仁小说";
		mediaMessage.description = share_info;
		final String path = pathName + fileName;
		File file = new File(path);
		// 分享图片还在下载或下载失败时不带缩略图
		if (hasDownLoad && file.exists()) {
			BitmapFactory.Options opts = new BitmapFactory.Options();// 生成分享缩略图
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			opts.inJustDecodeBounds = false;
			final int cx = opts.outWidth / 100;
			final int cy = opts.outHeight / 100;
			int be = Math.max(cx, cy);
			if (be <= 0) {
				be = 1;
			}
			opts.inSampleSize = be;
			mediaMessage.thumbData = Util.bmpToByteArray(BitmapFactory
					.decodeFile(path, opts), true);
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = mediaMessage;
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		api.sendReq(req);
	}

	/**
	 * Reuses the token and expiry saved in the "type" preferences. If either is missing, it starts
	 * authorization with the listener below, which saves them and then posts.
	 */
	public void shareToWeibo(View v) {
		preferences = getSharedPreferences("type", MODE_PRIVATE);
		String token = preferences.getString("token", null);
		String expires_in = preferences.getString("expires_in", null);
		if (token != null && expires_in != null) {
			dialog.show();
			accessToken = new Oauth2AccessToken(token, expires_in);
			StatusesAPI api = new StatusesAPI(accessToken);
			// Posts text only while no cover file is saved; otherwise it uploads the text together
			// with the saved JPEG.
			if (pathName == null || fileName == null || !hasDownLoad) {
				// IO and API errors send what 0, and either completion callback sends what 1, to
				// handler_share.
				api.update(share_info, "0", "0", new RequestListener() {

					@Override
					public void onIOException(IOException e) {
						Message msg = new Message();
						msg.what = 0;
						handler_share.sendMessage(msg);
					}

					@Override
					public void onError(WeiboException e) {
						Message msg = new Message();
						msg.what = 0;
						handler_share.sendMessage(msg);
					}

					@Override
					public void onComplete4binary(
							ByteArrayOutputStream responseOS) {
						Message msg = new Message();
						msg.what = 1;
						handler_share.sendMessage(msg);
					}

					@Override
					public void onComplete(String response) {
						Message msg = new Message();
						msg.what = 1;
						handler_share.sendMessage(msg);
					}
				});
			} else {
				api.upload(share_info, pathName + fileName, "0", "0",
						new RequestListener() {

							@Override
							public void onIOException(IOException e) {
								Message msg = new Message();
								msg.what = 0;
								handler_share.sendMessage(msg);
							}

							@Override
							public void onError(WeiboException e) {
								Message msg = new Message();
								msg.what = 0;
								handler_share.sendMessage(msg);
							}

							@Override
							public void onComplete4binary(
									ByteArrayOutputStream responseOS) {
								Message msg = new Message();
								msg.what = 1;
								handler_share.sendMessage(msg);
							}

							@Override
							public void onComplete(String response) {
								Message msg = new Message();
								msg.what = 1;
								handler_share.sendMessage(msg);
							}
						});
			}
		} else {
			weibo = new WeiboAuth(ShareActivity.this, CONSUMER_KEY,
					redirectUrl, SCOPE);
			weibo.authorize(listener, 1);
		}
	}

	/**
	 * onComplete stores the token and expiry under the same keys that shareToWeibo reads, then
	 * posts the same way. Errors are only printed and cancel does nothing, so neither opens the
	 * dialog.
	 */
	WeiboAuthListener listener = new WeiboAuthListener() {

		@Override
		public void onWeiboException(WeiboException e) {
			e.printStackTrace();
		}

		@Override
		public void onComplete(Bundle values) {
			dialog.show();
			token = values.getString("access_token");
			expires_in = values.getString("expires_in");
			preferences = getSharedPreferences("type", MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("token", token);
			editor.putString("expires_in", expires_in);
			// commit writes synchronously, so the next shareToWeibo call finds the token.
			editor.commit();
			accessToken = new Oauth2AccessToken(token, expires_in);
			StatusesAPI api = new StatusesAPI(accessToken);
			if (pathName == null || fileName == null || !hasDownLoad) {
				api.update(share_info, "0", "0", new RequestListener() {

					@Override
					public void onIOException(IOException e) {
						Message msg = new Message();
						msg.what = 0;
						handler_share.sendMessage(msg);
					}

					@Override
					public void onError(WeiboException e) {
						Message msg = new Message();
						msg.what = 0;
						handler_share.sendMessage(msg);
					}

					@Override
					public void onComplete4binary(
							ByteArrayOutputStream responseOS) {
						Message msg = new Message();
						msg.what = 1;
						handler_share.sendMessage(msg);
					}

					@Override
					public void onComplete(String response) {
						Message msg = new Message();
						msg.what = 1;
						handler_share.sendMessage(msg);
					}
				});
			} else {
				api.upload(share_info, pathName + fileName, "0", "0",
						new RequestListener() {

							@Override
							public void onIOException(IOException e) {
								Message msg = new Message();
								msg.what = 0;
								handler_share.sendMessage(msg);
							}

							@Override
							public void onError(WeiboException e) {
								Message msg = new Message();
								msg.what = 0;
								handler_share.sendMessage(msg);
							}

							@Override
							public void onComplete4binary(
									ByteArrayOutputStream responseOS) {
								Message msg = new Message();
								msg.what = 1;
								handler_share.sendMessage(msg);
							}

							@Override
							public void onComplete(String response) {
								Message msg = new Message();
								msg.what = 1;
								handler_share.sendMessage(msg);
							}
						});
			}
		}

		@Override
		public void onCancel() {
		}
	};
}
