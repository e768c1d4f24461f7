/*
 * Checks that picking night mode on the reading-mode screen saves it as "mode" in the "login"
 * preferences and closes the screen. It also checks that MainActivity reads a saved mode back at
 * start, with 1 meaning night and 2 green.
 */
package so.udl.guorener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ReadingModeTest extends AppTestBase {

	@Test
	public void chosenModeIsKeptAndReadBackAtStart() {
		D_ReadingModeActivity modes = Robolectric.buildActivity(D_ReadingModeActivity.class).setup().get();
		((View) modes.findViewById(R.id.iv_reading_mode_night).getParent()).performClick();

		SharedPreferences sp = context().getSharedPreferences("login", Context.MODE_PRIVATE);
		assertEquals(1, sp.getInt("mode", -1));
		assertEquals(A_static_values.ReadMode.NIGHT_MODE, A_static_values.ReadingMode);
		assertTrue(modes.isFinishing());

		sp.edit().putInt("mode", 2).commit();
		// Static flags outlive a test; changeMode is cleared here because startMain sets it to
		// true when it starts MainActivity for the online tests.
		A_static_values.changeMode = false;
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(A_static_values.ReadMode.GREEN_MODE, A_static_values.ReadingMode);
	}
}
