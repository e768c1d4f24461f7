/*
 * Offline variant of the settings screen: it inflates the same layout, shows the nickname and the
 * size of the on-disk image cache, and closes itself when the global logout flag is set. Most
 * buttons only show a toast saying the feature is unavailable without a network. Two buttons open
 * other screens, and the download button does nothing. Clearing the cache is refused, since the
 * toast says pictures could not then be shown offline.
 */
package so.udl.guorener;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

import so.udl.tools.MyProgressDialog;
import so.udl.tools.ToastShow;

public class SettingNoNetworkActivity extends Activity {

	TextView tv_cache;
	TextView tv_nick;
	ImageView iv_topimg;
	MyProgressDialog dialog;
	Bitmap bitmap;
	Handler handler_pic;
	List<Map<String, Object>> list_pics;
	ToastShow toastShow;
	View view; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = View.inflate(SettingNoNetworkActivity.this, R.layout.setting_activity, null);
		setContentView(view);
		dialog = new MyProgressDialog(SettingNoNetworkActivity.this);
		toastShow = new ToastShow(SettingNoNetworkActivity.this);
		tv_cache = (TextView) findViewById(R.id.tv_setting_cache);
		tv_nick = (TextView) findViewById(R.id.tv_setting_nick);
		iv_topimg = (ImageView) findViewById(R.id.iv_setting_topimg);
	}

	@Override
	protected void onResume() {
		super.onResume();
		tv_nick.setText(A_static_values.nick);
		// Draws the nickname in synthetic bold through the view's Paint.
		tv_nick.getPaint().setFakeBoldText(true);
		try {
			// A missing folder makes getFileSize throw, and the empty catch leaves the cache label
			// as laid out.
			File dir = new File("/data/data/so.udl.guorener/imgs");
			double capacity = getFileSize(dir);
			// Same thresholds as the online screen: 1,048,576 bytes for MB, 1024 for KB, and plain
			// bytes shown with one decimal, as in "500.0B".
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

	/** 无网模式下无法登录，仅提示 */
	public void login(View v) {
		toastShow.toastShow("无网模式下无法使用");
	}

	/** 无网模式下无法查看订单，仅提示 */
	public void myList(View v) {
		toastShow.toastShow("无网模式下无法使用");
	}

	/** 跳转到我的收藏页面 */
	public void myCollect(View v) {
		// The collect button opens MyOrdersNoNetworkActivity, not a collection screen.
		Intent intent = new Intent(SettingNoNetworkActivity.this,
				MyOrdersNoNetworkActivity.class);
		startActivity(intent);
	}

	/** 无网模式下无法反馈，仅提示 */
	public void feedback(View v) {
		toastShow.toastShow("无网模式下无法使用");
	}

	/** 无网模式下无法修改密码，仅提示 */
	public void updatePassword(View v) {
		toastShow.toastShow("无网模式下无法使用");
	}

	/** 无网模式下不清空缓存，仅提示 */
	public void clear(View v) {
		toastShow.toastShow("无网模式下会导致图片无法显示");
	}

	/** 跳转到关于我们页面 */
	public void aboutus(View v) {
		Intent intent = new Intent(SettingNoNetworkActivity.this,
				AboutUsActivity.class);
		startActivity(intent);
	}

	/** 无网模式下不做任何操作 */
	public void download(View v) {

	}

	/** 无网模式下无法注销，仅提示 */
	public void logout(View v) {
		toastShow.toastShow("无网模式下无法使用");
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
}
