/*
 * A dialog-style activity that offers to download a magazine app. yes hands the download link to
 * the system and closes the dialog, and cancel only closes it.
 */
package so.udl.guorener;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class D_DownloadRightActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dialog_activity);
		
		TextView tv_dialog_content = (TextView) findViewById(R.id.tv_dialog_content);
		tv_dialog_content.setText("去下载《右边》杂志");
	}

	public void cancel(View view){
		finish();
	}
	
	public void yes(View view){
		Intent intent = new Intent();        
		// ACTION_VIEW with a URI lets the system choose an installed app, such as a browser, to
		// open the link.
		intent.setAction(Intent.ACTION_VIEW);    
		Uri content_url = Uri.parse("http://app.magazine.example/Right2.apk");   
		intent.setData(content_url);  
		startActivity(intent);
		finish();
	}
}
