package so.udl.tools;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short toasts through one reused Toast, so that a new message replaces the last one.
 */
public class ToastShow {

	private Context context;
	private Toast toast;

	public ToastShow(Context context) {
		this.context = context;
	}

	public void toastShow(String text) {
		if (toast == null) {
			toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		} else {
			toast.setText(text);
		}
		toast.show();
	}

	public void toastCancel() {
		if (toast != null) {
			toast.cancel();
		}
	}
}
