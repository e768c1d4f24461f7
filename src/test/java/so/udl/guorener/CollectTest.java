package so.udl.guorener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** J16: collecting and uncollecting an article from the share screen. */
public class CollectTest extends AppTestBase {

	/** Posts to the stand-in server and returns its reply. */
	static String post(String pathAndQuery) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/" + pathAndQuery).openConnection();
		c.setRequestMethod("POST");
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Registers a user on the server and returns its id. */
	static String register(String name) throws Exception {
		Matcher m = Pattern.compile("<userid>(\\d+)</userid>").matcher(post("register?name=" + name + "&pass=pw&nick=n"));
		assertTrue(m.find());
		return m.group(1);
	}

	/** The view under v showing exactly this text. */
	static View withText(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = withText(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void shareScreenCollectsAndUncollectsOnServer() throws Exception {
		server = StubServer.start();
		A_static_values.userId = register("collect1");
		DetailActivity.collect = "";
		Intent in = new Intent(context(), DetailActivity.class).putExtra("aid", "3");
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, in).setup().get();
		waitFor(() -> "0".equals(DetailActivity.collect));
		withText(detail.getWindow().getDecorView(), "分享").performClick();
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, next).setup().get();
		String collection = "collection?user=" + A_static_values.userId + "&idx=1";

		share.findViewById(R.id.ll_share_collect).performClick();
		waitForToast("收藏成功");
		assertEquals("1", DetailActivity.collect);
		assertTrue(post(collection).contains("<aid>3</aid>"));

		share.findViewById(R.id.ll_share_collect).performClick();
		waitForToast("取消收藏成功");
		assertEquals("0", DetailActivity.collect);
		assertTrue(post(collection).contains("<res>2</res>"));
	}

	@Test
	public void collectFailsWithoutLoadedDetailOrKnownUser() throws Exception {
		server = StubServer.start();
		Intent in = new Intent(context(), ShareActivity.class).putExtra("aid", "3");
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, in).setup().get();
		DetailActivity.collect = "";
		share.findViewById(R.id.ll_share_collect).performClick();
		assertEquals("操作失败", ShadowToast.getTextOfLatestToast());

		// the server refuses an unknown user: the state stays as it was
		A_static_values.userId = "999";
		DetailActivity.collect = "0";
		share.findViewById(R.id.ll_share_collect).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > 1);
		assertEquals("操作失败", ShadowToast.getTextOfLatestToast());
		assertEquals("0", DetailActivity.collect);
	}
}
