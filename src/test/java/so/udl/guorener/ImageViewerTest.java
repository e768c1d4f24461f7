/*
 * Tests ImageActivity, the picture viewer: opening it from the main pager's image, loading its
 * picture and saving it through D_SaveImageActivity. saveAndResume long-presses the picture,
 * confirms the dialog, then pauses and resumes the viewer, and the tests wait for the save toast
 * only after that round trip. A first save writes a file under /sdcard/nutlet, and a second
 * reports the file already there. A picture that cannot be downloaded gives a failure toast and no
 * file. A picture that failed once loads when the viewer is opened again with the server up.
 * cleanUp removes the saved file.
 */
package so.udl.guorener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import so.udl.tools.ImageDownloadThread;
import stubserver.StubServer;

/** J20: the picture viewer and saving its picture under /sdcard/nutlet. */
public class ImageViewerTest extends AppTestBase {

	/** Asks to save through D_SaveImageActivity and comes back to the viewer. */
	private static void saveAndResume(ActivityController<ImageActivity> viewer) {
		// The viewer must treat the hold as a long press: it stays open and starts the save
		// dialog.
		holdAndLift(viewer.get().findViewById(R.id.iv_image_img));
		assertFalse(viewer.get().isFinishing());
		Intent dialog = shadowOf(viewer.get()).getNextStartedActivity();
		assertEquals(D_SaveImageActivity.class.getName(), dialog.getComponent().getClassName());
		D_SaveImageActivity save = Robolectric.buildActivity(D_SaveImageActivity.class, dialog).setup().get();
		byText(save.getWindow().getDecorView(), "确定").performClick();
		assertTrue(save.isFinishing());
		// Pausing and resuming the viewer replays its return from the finished dialog.
		viewer.pause().resume();
	}

	/** Removes what the viewer saved, and the folders when they are left empty. */
	private static void cleanUp(ImageActivity viewer) {
		if (!viewer.pathName.isEmpty())
			new File(viewer.pathName).delete();
		// File.delete removes a directory only when it is empty, so these calls leave folders that
		// still hold other files.
		new File("/sdcard/nutlet").delete();
		new File("/sdcard").delete();
	}

	@Test
	public void articlePictureOpensViewerThatSavesOnce() throws Exception {
		server = StubServer.start();
		// ImageActivity.save is static and outlives other tests in the same JVM, so it is reset
		// before use.
		ImageActivity.save = false;
		A_static_values.currentMode = false; // online, as WelcomeActivity leaves it
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> main.findViewById(R.id.iv_main_viewpager_img) != null);
		main.findViewById(R.id.iv_main_viewpager_img).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ImageActivity.class.getName(), next.getComponent().getClassName());

		ActivityController<ImageActivity> viewer = Robolectric.buildActivity(ImageActivity.class, next).setup();
		ImageActivity image = viewer.get();
		assertEquals("河边散步的人    周小满", ((TextView) image.findViewById(R.id.tv_image_text)).getText().toString());
		ImageView picture = image.findViewById(R.id.iv_image_img);
		// The picture loads in the background, so the long press waits until a drawable is set.
		waitFor(() -> picture.getDrawable() != null);
		try {
			saveAndResume(viewer);
			waitForToast("文件已保存在/sdcard/nutlet目录下");
			assertTrue(image.pathName.startsWith("/sdcard/nutlet/"));
			// A non-zero length shows the picture was actually written, not just named.
			assertTrue(new File(image.pathName).length() > 0);

			// Saving the same picture a second time expects the already-downloaded toast instead
			// of a new write.
			saveAndResume(viewer);
			waitForToast("文件已下载");
		} finally {
			cleanUp(image);
		}
	}

	@Test
	public void failedDownloadLeavesNoFile() throws Exception {
		server = StubServer.start();
		ImageActivity.save = false;
		// A picture id this test expects to fail to download.
		Intent in = new Intent(context(), ImageActivity.class).putExtra("pic", "http://127.0.0.1:18080/pic/99.png");
		ActivityController<ImageActivity> viewer = Robolectric.buildActivity(ImageActivity.class, in).setup();
		try {
			saveAndResume(viewer);
			waitForToast("文件下载失败");
			// The path chosen for the failed save must not be left behind as a file.
			assertFalse(new File(viewer.get().pathName).exists());
		} finally {
			cleanUp(viewer.get());
		}
	}

	@Test
	public void pictureLoadsWhenOpenedAgainAfterAFailedDownload() throws Exception {
		// The image folder is emptied and the download thread cleared so no picture left by an
		// earlier test is reused.
		File imgs = new File("/data/data/so.udl.guorener/imgs");
		imgs.mkdirs();
		for (File f : imgs.listFiles())
			f.delete();
		ImageDownloadThread.getInstance().clear();
		Intent in = new Intent(context(), ImageActivity.class).putExtra("pic", "http://127.0.0.1:18080/pic/1.png");
		// No server yet, so the download fails; this host still decodes a placeholder, which marks the try as done.
		ImageView first = Robolectric.buildActivity(ImageActivity.class, in).setup().get().findViewById(R.id.iv_image_img);
		waitFor(() -> first.getDrawable() != null);

		server = StubServer.start();
		ImageView again = Robolectric.buildActivity(ImageActivity.class, in).setup().get().findViewById(R.id.iv_image_img);
		waitFor(() -> again.getDrawable() != null);
		// Robolectric records the file a bitmap was decoded from. A non-empty local file shows the
		// second open downloaded the picture.
		String path = shadowOf(((BitmapDrawable) again.getDrawable()).getBitmap()).getCreatedFromPath();
		assertTrue(new File(path).length() > 0);
	}
}
