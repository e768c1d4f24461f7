/*
 * Checks that the settings screen shows the nickname, the size of the image cache folder and a top
 * image from the server. Tapping the cache row should then empty that folder. The folder and the
 * downloader are cleared first, so the cache holds only the one file the test writes.
 */
package so.udl.guorener;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;

import so.udl.tools.ImageDownloadThread;
import stubserver.StubServer;

public class SettingsTest extends OnlineTestBase {

	@Test
	public void showsNickCacheSizeAndTopImageThenClearsTheCache() throws Exception {
		server = StubServer.start();
		File imgs = new File("/data/data/so.udl.guorener/imgs");
		imgs.mkdirs();
		for (File f : imgs.listFiles()) {
			f.delete();
		}
		ImageDownloadThread.getInstance().clear();
		// 2048 zero bytes, expected as 2048 / 1024 = 2.0KB.
		Files.write(new File(imgs, "old.png").toPath(), new byte[2048]);
		A_static_values.nick = "nick";

		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("nick", text(setting, R.id.tv_setting_nick));
		assertEquals("2.0KB", text(setting, R.id.tv_setting_cache));
		ImageView top = (ImageView) setting.findViewById(R.id.iv_setting_topimg);
		waitFor(() -> top.getDrawable() instanceof BitmapDrawable);
		// The tag holds the URL the image was loaded from, a picture the server draws for article
		// 9.
		assertEquals("http://127.0.0.1:18080/pic/9.png", top.getTag());

		((View) setting.findViewById(R.id.tv_setting_cache).getParent()).performClick();
		// Clearing removes every file in the folder, including any the top image download may have
		// saved.
		assertEquals("0B", text(setting, R.id.tv_setting_cache));
		assertArrayEquals(new String[0], imgs.list());
	}
}
