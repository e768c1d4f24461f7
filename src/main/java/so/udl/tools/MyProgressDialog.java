/*
 * Wraps a loading ProgressDialog that the back key and outside touches can't dismiss. show and
 * cancel check isShowing first, so repeated calls do nothing.
 */
package so.udl.tools;

import android.app.ProgressDialog;
import android.content.Context;

public class MyProgressDialog {
	Context context;
	ProgressDialog progressDialog;

	public MyProgressDialog(Context context) {
		this.context = context;
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("正在载入..");
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
	}

	public void show() {
		if(!progressDialog.isShowing())
			progressDialog.show();
	}

	public void cancel() {
		if (progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}
}
