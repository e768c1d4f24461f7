/*
 * Lets the user pick one of three reading modes. onCreate shows the current mode from
 * A_static_values.ReadingMode: the chosen image uses its "on" drawable with no padding, and the
 * other two use "off" drawables with padding. Each mode handler sets the shared static mode, saves
 * a matching integer under "mode" in the "login" preferences, and then closes the activity. init
 * must run first, because every handler uses the views and preferences it sets up.
 */
package so.udl.guorener;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class D_ReadingModeActivity extends Activity{

	ImageView iv_day;
	ImageView iv_night;
	ImageView iv_green;
	SharedPreferences sp;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reading_mode_activity);
		init();

		// Any other mode value falls to default and leaves the images and padding from the layout
		// unchanged.
		switch (A_static_values.ReadingMode) {
		case NIGHT_MODE:
			iv_day.setImageResource(R.drawable.day_mode_off);
			iv_green.setImageResource(R.drawable.green_mode_off);
			iv_night.setImageResource(R.drawable.night_mode_on);
			// setPadding takes pixels, so the selected image has no 2-pixel inset and looks
			// slightly larger than the others.
			iv_day.setPadding(2, 2, 2, 2);
			iv_green.setPadding(2, 2, 2, 2);
			iv_night.setPadding(0, 0, 0, 0);
			break;
		case DAY_MODE:
			iv_day.setImageResource(R.drawable.day_mode_on);
			iv_green.setImageResource(R.drawable.green_mode_off);
			iv_night.setImageResource(R.drawable.night_mode_off);
			iv_day.setPadding(0, 0, 0, 0);
			iv_green.setPadding(2, 2, 2, 2);
			iv_night.setPadding(2, 2, 2, 2);
			break;
		case GREEN_MODE:
			iv_day.setImageResource(R.drawable.day_mode_off);
			iv_green.setImageResource(R.drawable.green_mode_on);
			iv_night.setImageResource(R.drawable.night_mode_off);
			iv_day.setPadding(2, 2, 2, 2);
			iv_green.setPadding(0, 0, 0, 0);
			iv_night.setPadding(2, 2, 2, 2);
			break;
		default:
			break;
		}
	}

	public void init()
	{
		iv_day = (ImageView)findViewById(R.id.iv_reading_mode_day);
		iv_night = (ImageView)findViewById(R.id.iv_reading_mode_night);
		iv_green = (ImageView)findViewById(R.id.iv_reading_mode_green);
		sp = getSharedPreferences("login", MODE_PRIVATE);
	}

	public void daymode(View v)
	{
		A_static_values.ReadingMode = A_static_values.ReadMode.DAY_MODE;
		Editor editor = sp.edit();
		// The saved integers are 0 for day, 1 for night and 2 for green, and commit writes them
		// synchronously before finish runs.
		editor.putInt("mode", 0);
		editor.commit();
		finish();
	}

	public void nightmode(View v)
	{
		A_static_values.ReadingMode = A_static_values.ReadMode.NIGHT_MODE;
		Editor editor = sp.edit();
		editor.putInt("mode", 1);
		editor.commit();
		finish();
	}

	public void greenmode(View v)
	{
		A_static_values.ReadingMode = A_static_values.ReadMode.GREEN_MODE;
		Editor editor = sp.edit();
		editor.putInt("mode", 2);
		editor.commit();
		finish();
	}

	/**
	 * Closes without changing the static mode or the saved preference.
	 */
	public void back (View v)
	{
		finish();
	}

}
