/*
 * Tests the magazine download from the settings screen. Its entry opens D_DownloadRightActivity;
 * the cancel button only finishes it, while the confirm button starts an ACTION_VIEW intent for
 * the download address and finishes. Views are pressed by their text through
 * NetworkWatchTest.click.
 */
package so.udl.guorener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J26 magazine download. */
public class MagazineDownloadTest extends AppTestBase {

	@Test
	public void downloadSendsAViewIntentForTheMagazine() {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		NetworkWatchTest.click(setting, "下载《右边》杂志");
		Intent ask = shadowOf(setting).getNextStartedActivity();
		assertEquals(D_DownloadRightActivity.class.getName(), ask.getComponent().getClassName());

		// Each button gets its own dialog instance, since a clicked dialog finishes.
		D_DownloadRightActivity cancelled = Robolectric.buildActivity(D_DownloadRightActivity.class, ask).setup().get();
		NetworkWatchTest.click(cancelled, "取消");
		assertTrue(cancelled.isFinishing());
		assertNull(shadowOf(cancelled).getNextStartedActivity());

		D_DownloadRightActivity dialog = Robolectric.buildActivity(D_DownloadRightActivity.class, ask).setup().get();
		NetworkWatchTest.click(dialog, "确定");
		Intent view = shadowOf(dialog).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://app.magazine.example/Right2.apk", view.getDataString());
		assertTrue(dialog.isFinishing());
	}
}
