package so.udl.guorener;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.sina.weibo.sdk.openapi.legacy.StatusesAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** J18: sharing an article to WeChat and Weibo through their stand-ins. */
public class ShareTest extends AppTestBase {

	@Test
	public void sharesToWeixinTimelineAndWeibo() throws Exception {
		server = StubServer.start();
		// Both SENT lists are static and the "type" preferences, which hold the Weibo token, are
		// kept on disk, so all are emptied first.
		StatusesAPI.SENT.clear();
		WXAPIFactory.SENT.clear();
		SharedPreferences type = context().getSharedPreferences("type", Context.MODE_PRIVATE);
		type.edit().clear().commit();
		Intent in = new Intent(context(), ShareActivity.class).putExtra("aid", "1")
				.putExtra("title", "秋天的第一场雨").putExtra("author", "林秋")
				.putExtra("pic", "http://127.0.0.1:18080/pic/1.png");
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, in).setup().get();
		View screen = share.getWindow().getDecorView();
		// The article picture must be saved before sharing, or the WeChat messages would carry no
		// thumbnail, as the second test shows.
		waitFor(() -> share.hasDownLoad);

		byText(screen, "分享给微信好友").performClick();
		byText(screen, "分享到微信朋友圈").performClick();
		assertEquals(2, WXAPIFactory.SENT.size());
		for (int i = 0; i < 2; i++) {
			SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.SENT.get(i);
			// The first request goes to a chat and the second to the timeline, in click order.
			assertEquals(i == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline, req.scene);
			assertEquals("果仁小说", req.message.title);
			assertEquals("秋天的第一场雨  —— 林秋", req.message.description);
			// the saved 480 px picture, sampled down by 4
			assertEquals(120, BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length).getWidth());
		}

		// without a token the stand-in signs nobody in and nothing is posted
		byText(screen, "分享到新浪微博").performClick();
		idle();
		assertTrue(StatusesAPI.SENT.isEmpty());
		// WeiboAuth.authorize only calls onCancel, so nothing writes a token to the preferences.
		assertNull(type.getString("token", null));

		// With a token already stored the app posts at once; a file path in the second field shows
		// upload was used, which records the saved picture, while update would record null there.
		type.edit().putString("token", "t").putString("expires_in", "3600").commit();
		byText(screen, "分享到新浪微博").performClick();
		waitForToast("分享成功");
		assertArrayEquals(new String[] { "秋天的第一场雨  —— 林秋", "/data/data/so.udl.guorener/share.jpg", "0", "0" },
				StatusesAPI.SENT.get(0));

		// an upload that ends in an I/O error is reported, also right after signing in
		StatusesAPI.ioError = new IOException("offline");
		byText(screen, "分享到新浪微博").performClick();
		waitForToast("分享失败");
		// Clearing the toasts lets the next wait see only a toast raised after sign-in, not the
		// failure just shown.
		ShadowToast.reset();
		Bundle values = new Bundle();
		values.putString("access_token", "t");
		values.putString("expires_in", "3600");
		// Calls the activity's auth listener as a finished sign-in would, with the same token, so
		// the post made right after sign-in is the path checked.
		share.listener.onComplete(values);
		waitForToast("分享失败");
		// ioError is static and the token is stored, so both are cleared for later tests.
		StatusesAPI.ioError = null;
		type.edit().clear().commit();
	}

	/** Clicks on a thread of its own: true when the click comes back within 5 s. */
	private static boolean clickReturns(View view) throws InterruptedException {
		// A daemon thread cannot keep the JVM running if the click never returns; join waits at
		// most 5000 ms.
		Thread click = new Thread(view::performClick);
		click.setDaemon(true);
		click.start();
		click.join(5000);
		return !click.isAlive();
	}

	@Test
	public void sharingWithoutThePictureSendsNoThumbnailAndAFailedPostIsReported() throws Exception {
		server = StubServer.start();
		WXAPIFactory.SENT.clear();
		// The server answers 404 for the picture of an aid it does not list, and 99 is expected to
		// be such, so the download fails; the test does not wait for it.
		Intent in = new Intent(context(), ShareActivity.class).putExtra("aid", "99")
				.putExtra("title", "t").putExtra("author", "a").putExtra("pic", "http://127.0.0.1:18080/pic/99.png");
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, in).setup().get();
		View screen = share.getWindow().getDecorView();
		// Each click must return although no picture is there; a click that waited for a download
		// that never comes would keep its thread alive past 5 s.
		assertTrue(clickReturns(byText(screen, "分享给微信好友")));
		assertTrue(clickReturns(byText(screen, "分享到微信朋友圈")));
		assertEquals(2, WXAPIFactory.SENT.size());
		for (int i = 0; i < 2; i++) {
			assertNull(((SendMessageToWX.Req) WXAPIFactory.SENT.get(i)).message.thumbData);
		}

		// a post without a picture that ends in an I/O error is reported
		StatusesAPI.ioError = new IOException("offline");
		SharedPreferences type = context().getSharedPreferences("type", Context.MODE_PRIVATE);
		// A stored token lets the post go out without sign-in; with no picture it goes through
		// update, and ioError makes it end in an I/O error.
		type.edit().putString("token", "t").putString("expires_in", "3600").commit();
		byText(screen, "分享到新浪微博").performClick();
		waitForToast("分享失败");
		StatusesAPI.ioError = null;
		type.edit().clear().commit();
	}
}
