/*
 * Shows one picture and its caption from the "pic" and "descr" intent extras, loads the picture
 * through the shared ImageDownloadThread, and closes when the picture is tapped. A long press
 * opens D_SaveImageActivity. When onResume finds the static save flag set, it clears the flag and
 * runs ThreadDownloadPic, which stores the picture under /sdcard/nutlet and posts a result code to
 * handlerDownloadPic. The worker thread and the handler share pic, fileName and pathName, and the
 * handler shows its toasts on the main thread.
 */
package so.udl.guorener;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import so.udl.tools.ImageDownloadThread;
import so.udl.tools.ToastShow;

/**
 * @Description 这个类是查看图片页面的Activity
 */
public class ImageActivity extends Activity {
	Bitmap bitmap;
	String pic;
	ImageView iv_img;
	TextView tv_bottom;
	View view;
	Handler handlerDownloadPic;
	/**
	 * Both are set by ThreadDownloadPic before it sends its result. The handler reads pathName to
	 * remove the file when a save fails.
	 */
	String fileName = "";
	String pathName = "";
	ToastShow toastShow;
	/**
	 * Being static, it keeps its value across instances of this activity. onResume resets it to
	 * false before starting a save, so each true value starts at most one download.
	 */
	public static boolean save = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = View.inflate(this, R.layout.image_activity, null);
		setContentView(view);
		Intent intent = getIntent();
		pic = intent.getStringExtra("pic");
		String descr = intent.getStringExtra("descr");
		init();

		handlerDownloadPic = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// These are the result codes from ThreadDownloadPic. 0 means the download failed,
				// so the file created for it at pathName is removed. 2 means a file with that name
				// already existed. 1, or any other value, means the file was written.
				if (msg.what == 0) {
					toastShow.toastShow("文件下载失败");
					File file = new File(pathName);
					if (file.exists()) {
						file.delete();
					}
				} else if (msg.what == 2) {
					toastShow.toastShow("文件已下载");
				} else {
					toastShow.toastShow("文件已保存在/sdcard/nutlet目录下");
				}
			};
		};

		tv_bottom.setText(descr);
		if (pic != null && !pic.equals("")) {
			// The tag lets the download callback find this ImageView again with findViewWithTag,
			// matching on the URL the callback receives.
			iv_img.setTag(pic);

			//先查看缓存
			ImageDownloadThread.ImageDownloadItem item = new ImageDownloadThread.ImageDownloadItem();
			item.imageUrl = pic;
			item.callback = new ImageDownloadThread.ImageDownloadCallback() {

				public void update(Bitmap bitmap, String imageUrl, boolean firstTime) {
					ImageView imageView = (ImageView) view
							.findViewWithTag(imageUrl);
					if (imageView != null && bitmap != null) {
						Animation anim = AnimationUtils.loadAnimation(
								ImageActivity.this, R.anim.image_show);
						imageView.startAnimation(anim);
						imageView.setImageBitmap(bitmap);
					}
				}
			};
			ImageDownloadThread downloader = ImageDownloadThread.getInstance();
			// 载入缓存中的数据
			bitmap = downloader.downloadWithCache(item);
			if (bitmap != null) {
				Animation anim = AnimationUtils.loadAnimation(this,
						R.anim.image_show);
				iv_img.startAnimation(anim);
				iv_img.setImageBitmap(bitmap);
			} else {
				if (downloader.hasItem(item.imageUrl))
					downloader.delete(item.imageUrl);
			}
		}

		// 设置进出动画
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.image_show);
		iv_img.startAnimation(anim);
		iv_img.setOnClickListener(new View.OnClickListener() {// 点击图片退出

					public void onClick(View v) {
						finish();

					}
				});

	}

	private void init() {
		toastShow = new ToastShow(ImageActivity.this);
		iv_img = (ImageView) findViewById(R.id.iv_image_img);
		tv_bottom = (TextView) findViewById(R.id.tv_image_text);
		iv_img.setOnLongClickListener(new View.OnLongClickListener() {

			public boolean onLongClick(View v) {
				Intent intent = new Intent(ImageActivity.this, D_SaveImageActivity.class);
				startActivity(intent);
				// Consumed, so the picture's click does not also close the viewer.
				return true;
			}
		});

	}

	class ThreadDownloadPic implements Runnable {

		public void run() {
			Message msg = new Message();
			msg.what = 0;

			File sdCardDir = new File("/sdcard/nutlet");
			if (!sdCardDir.exists()) {
				sdCardDir.mkdirs();
			}
			String suffix = "";
			int dotIndex = pic.lastIndexOf(".");
			if (dotIndex > pic.lastIndexOf("/")) {// 只取最后一段路径中的后缀
				suffix = pic.substring(dotIndex);
			}

			// The name is the 32-character hex MD5 of the URL bytes plus the suffix. The same URL
			// therefore always maps to the same file, which the exists check below relies on to
			// return 2.
			fileName = toMd5(pic.getBytes()) + suffix; // 文件名
			pathName = sdCardDir + "/" + fileName;

			File file = new File(sdCardDir, fileName);
			if (file.exists()) {// 判断文件是否存在--如果存在返回2--
				msg.what = 2;
			} else {
				FileOutputStream outStream = null;
				InputStream inputStream = null;
				try {
					// The output file is created before connecting, so a failed connection or read
					// still leaves a file at pathName. The handler's what-0 branch deletes it.
					outStream = new FileOutputStream(file);
					URL url = new URL(pic);
					HttpURLConnection connection = (HttpURLConnection) url
							.openConnection();
					connection.setConnectTimeout(3500);
					connection.setRequestMethod("GET");
					inputStream = connection.getInputStream();
					byte buffer[] = new byte[1024];
					int len = 0;
					while ((len = inputStream.read(buffer)) != -1) {
						outStream.write(buffer, 0, len);
					}
					outStream.close();
					inputStream.close();
					msg.what = 1;// 返回1--代表下载成功
				} catch (Exception e) {
					e.printStackTrace();
					try {
						if (outStream != null)
							outStream.close();
						if (inputStream != null)
							inputStream.close();
					} catch (IOException e1) {
					}
				}
			}
			handlerDownloadPic.sendMessage(msg);
		}

	}

	/**
	 * MD5 must be available on every Java platform, so the checked exception is only rethrown
	 * unchecked.
	 */
	private static String toMd5(byte[] bytes) {
		try {
			MessageDigest algorithm = MessageDigest.getInstance("MD5");
			algorithm.reset();
			algorithm.update(bytes);
			return toHexString(algorithm.digest(), "");
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}

	private static String toHexString(byte[] bytes, String separator) {
		StringBuilder hexString = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xFF turns a negative byte such as -1 into 255, printed as "ff". The
			// %02x format pads small values, so 10 becomes "0a", and each byte yields exactly two
			// characters.
			hexString.append(String.format("%02x", 0xFF & b)).append(separator);
		}
		return hexString.toString();
	}


	@Override
	protected void onResume() {
		super.onResume();
		if(save){
			save = false;			
			if(pic != null && !pic.equals("")){//当当前页的uri存在时
				new Thread(new ThreadDownloadPic()).start();
			}
		}
	}

}
