/*
 * A yes/cancel dialog about saving an image. yes sets the static flag ImageActivity.save to true
 * before closing, and cancel closes without changing that flag.
 */
package so.udl.guorener;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class D_SaveImageActivity extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_activity);
		TextView tv_content = (TextView)findViewById(R.id.tv_dialog_content);
		tv_content.setText("是否保存图片？");
	}

	public void cancel(View v)
	{
		finish();
	}

	public void yes (View v)
	{
		ImageActivity.save = true;
		finish();
	}

}
