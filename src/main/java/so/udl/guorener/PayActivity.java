/*
 * Collects an email for the product whose pid, title and price arrive as intent extras, asks
 * BillingService.pay to settle the charge, and only then posts user, pid and email to the purchase
 * URL on a worker thread. ThreadBuy stores the parsed reply in map_receive and sends a message to
 * handler_buy, which runs on the main thread, shows the outcome and closes the progress dialog. On
 * res "1" the screen finishes. The two maps are shared between threads: map_send is filled before
 * the thread starts, and map_receive is written before the message is sent.
 */
package so.udl.guorener;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import billing.BillingService;
import so.udl.tools.MyProgressDialog;
import so.udl.tools.PostForInfo;
import so.udl.tools.ToastShow;
import so.udl.xml.SAXSubService;

/**
 * Pays for the product that AdapterOrderList passes in (pid, title, price). Once the billing
 * service reports it paid, the purchase is posted to R.string.buy_product on a worker thread and
 * the result is reported through handler_buy.
 */
public class PayActivity extends Activity {

	TextView tv_nick, tv_order;
	EditText et_email;
	Handler handler_buy;
	String pid, title, price;

	/**
	 * Reused for every pay attempt; each attempt overwrites the same three keys, user, pid and
	 * email.
	 */
	Map<String, Object> map_send;

	MyProgressDialog dialog;
	ToastShow toastShow;

	/**
	 * Written by ThreadBuy on the worker thread and read by handler_buy only after that thread's
	 * message arrives.
	 */
	Map<String, Object> map_receive;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_activity);

		init();

		// what 1 means no parsed reply; what 0 means map_receive holds one.
		handler_buy = new Handler(){

			public void handleMessage(android.os.Message msg) {

				super.handleMessage(msg);

				if (msg.what == 1) {
					toastShow.toastShow("请检查网络连接");
				}else {
					// Reached only when what is 0, which ThreadBuy sends only for a non-null map,
					// so map_receive can be read here. A missing res key gives null and falls into
					// the failure branch.
					String res = (String) map_receive.get("res");

					if ("1".equals(res)) {
						toastShow.toastShow("订阅成功");
						finish();
					}else {
						toastShow.toastShow("订阅失败");
					}
				}
				// The dialog shown in pay is closed on every outcome, including a network failure.
				dialog.cancel();
			};
		};
	}
	private void init() {
		toastShow = new ToastShow(this);
		map_send = new HashMap<String, Object>();
		dialog = new MyProgressDialog(this);
		Intent intent = getIntent();
		pid = intent.getStringExtra("pid");
		title = intent.getStringExtra("title");
		price = intent.getStringExtra("price");
		tv_nick = (TextView) findViewById(R.id.tv_pay_nick);
		tv_order = (TextView) findViewById(R.id.tv_pay_order);
		et_email = (EditText) findViewById(R.id.et_pay_email);
		tv_nick.setText(A_static_values.nick);
		tv_order.setText(title + price + "元");
	}
	/**
	 * Blocks on the network, so it is called only from ThreadBuy. It returns null when the POST
	 * fails or the reply is not 200, and also when parsing throws, because map_return then stays
	 * null.
	 */
	private Map<String, Object> getBuyReturnInfo() {

		Map<String, Object> map_return = null;

		String url = getResources().getString(R.string.buy_product);

		InputStream inputStream = PostForInfo.http(url, map_send);

		if (inputStream==null) {
			return null;
		}

		try {
			map_return= SAXSubService.buyProduct(inputStream);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return map_return;
	}


	public void back(View v){
		this.finish();
	}
	public void pay(View v){
		String email = et_email.getText().toString().trim();

		// The email is only checked for emptiness after trimming, and its format is not checked
		// here.
		if (email.equals("")) {
			toastShow.toastShow("邮箱不能为空");
		}else if (!BillingService.pay(title, price)) {
			toastShow.toastShow("支付未完成");
		}else{
			dialog.show();
			map_send.put("user", A_static_values.userId);
			map_send.put("pid", pid);
			map_send.put("email", email);
			new Thread(new ThreadBuy()).start();
		}
	}

	class ThreadBuy implements Runnable{

		public void run() {

			// what starts at 0 for a parsed reply and switches to 1 only when getBuyReturnInfo
			// returns null.
			Message msg = new Message();
			msg.what = 0;

			map_receive = getBuyReturnInfo();

			if (map_receive==null) {
				msg.what = 1;
			}

			handler_buy.sendMessage(msg);

		}
	}

}
