/*
 * Offline form of the main screen: it loads the articles MyDatabase returns into the same
 * ViewPager layout, opens on the last page, and hides the introduction and the spinner at once.
 * Back must be pressed twice within 1.5 seconds to kill the process.
 */
package so.udl.guorener;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import so.udl.tools.MyDatabase;
import so.udl.tools.ToastShow;

public class MainActivityWithoutNetwork extends Activity {
	ViewPager viewPager;
	ProgressBar progressBar;
	List<Map<String, Object>> list_article;
	ToastShow toastShow;
	ImageView iv_introduce;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		init();
		list_article = MyDatabase.getInstance().getArticles();
		AdapterMainViewPagerNoNetwork adapter = new AdapterMainViewPagerNoNetwork(list_article,this);
		viewPager.setAdapter(adapter);
		try {
			
			// The last page is the newest stored article; any exception here is ignored so the
			// screen still opens.
			viewPager.setCurrentItem(adapter.getCount()-1); 
		} catch (Exception e) {
		}
		progressBar.setVisibility(View.GONE);
	}

	private void init() {
		toastShow = new ToastShow(this);
		list_article = new ArrayList<Map<String, Object>>();
		viewPager = (ViewPager) findViewById(R.id.vp_main);
		progressBar = (ProgressBar) findViewById(R.id.pb_main);
		iv_introduce = (ImageView) findViewById(R.id.iv_main_introduce);
		iv_introduce.setVisibility(View.GONE);
	}
	public void home(){
		try {
			// Jumps to the last article without animation; toHome below does the same.
			viewPager.setCurrentItem(list_article.size()-1,false); 
		} catch (Exception e) {
		}
	}
	public void toHome(){
		try {
			viewPager.setCurrentItem(list_article.size()-1,false); 
		} catch (Exception e) {
		}
	}
	public void toSetting(){
		Intent intent = new Intent(MainActivityWithoutNetwork.this,SettingNoNetworkActivity.class);
		startActivity(intent);
	}
	long exitTime = 0;
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			long currentTime = System.currentTimeMillis();
			// A press more than 1500 ms after the last one shows the hint, is consumed, and
			// restarts the window.
			if ((currentTime - exitTime) > 1500) {
				toastShow.toastShow("再按一次返回键退出");
				exitTime = currentTime;
				flag=true;
			} else {	
				flag=super.dispatchKeyEvent(event);
				// Unlike MainActivity, no service is stopped before the process is killed.
				if(flag){
					toastShow.toastCancel();
					android.os.Process.killProcess(android.os.Process.myPid());//关闭进程
				}
				
			}
		}else{
			flag=super.dispatchKeyEvent(event);
		}
		return flag;
	}
}
