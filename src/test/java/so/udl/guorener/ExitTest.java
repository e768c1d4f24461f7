/*
 * Checks MainActivity's double back press. The first press shows a toast and stops no service, and
 * a second press soon after stops NetworkService. With 1.6 s between them, the second press only
 * repeats the toast. main() clears A_static_values.changeMode before building the activity.
 */
package so.udl.guorener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** J27 exit: two back presses within 1.5 s on MainActivity. */
public class ExitTest extends AppTestBase {

	/**
	 * One shared key-down event for the back key; each dispatch of it stands for one press.
	 */
	private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

	private static MainActivity main() {
		A_static_values.changeMode = false;
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void secondBackPressStopsNetworkService() {
		MainActivity main = main();
		main.dispatchKeyEvent(BACK);
		assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStoppedService());

		main.dispatchKeyEvent(BACK);
		Intent stopped = shadowOf(main).getNextStoppedService();
		assertEquals(NetworkService.class.getName(), stopped.getComponent().getClassName());
	}

	@Test
	public void backPressAfterMoreThanOneAndAHalfSecondsOnlyWarnsAgain() throws Exception {
		MainActivity main = main();
		main.dispatchKeyEvent(BACK);
		// A sleep of 1600 ms lies just past the allowed gap, so the first press no longer counts.
		Thread.sleep(1600);
		// Resetting the toast shadow makes the assertion read the toast of the second press rather
		// than the first.
		ShadowToast.reset();
		main.dispatchKeyEvent(BACK);
		assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStoppedService());
	}
}
