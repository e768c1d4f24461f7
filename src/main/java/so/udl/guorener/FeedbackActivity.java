/*
 * Sends user feedback, made up of a contact string and a message, to the feedback URL held in
 * resources. The request runs on a worker thread, and the reply is reported on the UI thread
 * through a Handler. The worker stores the parsed XML reply in map_receive and sends message
 * what=0, or what=1 when there is no reply. The handler then reads map_receive, shows a toast,
 * closes the screen on success and always dismisses the progress dialog.
 */
package so.udl.guorener;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import so.udl.tools.MyProgressDialog;
import so.udl.tools.PostForInfo;
import so.udl.tools.ToastShow;
import so.udl.xml.SAXSubService;

public class FeedbackActivity extends Activity {

	EditText et_contact,et_content;
	Handler handler_feedback;

	Map<String, Object> map_send;

	MyProgressDialog dialog;
	ToastShow toastShow;

	Map<String, Object> map_receive;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_activity);

		init();

		// Created in onCreate, so handleMessage runs on the main thread and can touch the views
		// and dialog.
		handler_feedback = new Handler(){

			public void handleMessage(android.os.Message msg) {

				super.handleMessage(msg);

				if (msg.what == 1) {
					toastShow.toastShow("请检查网络连接");
				}else {
					// "1" means success and closes the screen, and "0" means failure; any other
					// value only dismisses the dialog.
					String res = (String) map_receive.get("res");

					if (res.equals("0")) {
						toastShow.toastShow("获取数据失败");
					}else if (res.equals("1")) {
						toastShow.toastShow("提交反馈成功");
						finish();
					}
				}
				dialog.cancel();
			};
		};
	}
	private void init() {
		toastShow = new ToastShow(this);
		map_send = new HashMap<String, Object>();
		dialog = new MyProgressDialog(this);
		et_contact = (EditText) findViewById(R.id.et_feedback_contact);
		et_content = (EditText) findViewById(R.id.et_feedback_content);
		// The contact field is prefilled with the current user value.
		et_contact.setText(A_static_values.user);
	}
	private Map<String, Object> getFeedbackReturnInfo() {

		Map<String, Object> map_return = null;

		String url = getResources().getString(R.string.feedback);

		InputStream inputStream = PostForInfo.http(url, map_send);

		// A null stream, meaning no response, makes the whole call return null, which the worker
		// reports as what=1.
		if (inputStream==null) {
			return null;
		}

		try {
			map_return= SAXSubService.feedback(inputStream);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return map_return;
	}


	public void back(View v){
		this.finish();
	}
	public void submit(View v){
		String link = et_contact.getText().toString().trim();
		String content = et_content.getText().toString().trim();

		// Both fields are trimmed first, so input of only spaces counts as empty.
		if (link.equals("")) {
			toastShow.toastShow("联系方式不能为空");
		}else if (content.equals("")) {
			toastShow.toastShow("内容不能为空");
		}else{
			// The dialog is shown before the worker starts and is cancelled in the handler
			// whatever the outcome.
			dialog.show();
			// map_send is reused between submissions; put replaces the previous values for the
			// same keys.
			map_send.put("user", A_static_values.userId);
			map_send.put("link", link);
			map_send.put("content", content);
			new Thread(new ThreadFeedback()).start();
		}
	}

	class ThreadFeedback implements Runnable{

		public void run() {

			Message msg = new Message();
			msg.what = 0;

			map_receive = getFeedbackReturnInfo();

			if (map_receive==null) {
				msg.what = 1;
			}

			handler_feedback.sendMessage(msg);

		}
	}
	
}
