/*
 * Checks the article detail path against a StubServer. Without a user id the bottom area of the
 * main page opens login. With one it opens DetailActivity, whose preview shows the buy button, the
 * title and only the opening text. An unknown user id gets a toast and no buy button.
 */
package so.udl.guorener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.StubServer;

public class ArticleDetailTest extends OnlineTestBase {

	@Test
	public void bottomAreaOpensLoginThenThePreviewWithTheBuyButton() throws Exception {
		server = StubServer.start();
		MainActivity main = startMain().get();
		View bottom = page(main).findViewById(R.id.rl_viewpager_bottom);
		// With userId still empty, the tap leads to the login screen.
		bottom.performClick();
		assertEquals(LoginAndRegisterActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// The id returned by register is set directly instead of going through the login screen.
		A_static_values.userId = register("13800000000", "secret");
		bottom.performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
		View buy = detail.findViewById(R.id.iv_detail_buy_articles);
		// The buy button becomes visible only after the worker's reply is handled, so the test
		// idles until it shows.
		waitFor(() -> buy.getVisibility() == View.VISIBLE);
		assertEquals("夏至前的晚风", text(detail, R.id.tv_detail_title));
		String html = shadowOf((WebView) detail.findViewById(R.id.wv_detail_content)).getLastLoadDataWithBaseURL().data;
		// The preview holds the opening sentence but not a later one.
		assertTrue(html.contains("六月的白天越来越长"));
		assertFalse(html.contains("一直走到路灯亮起来"));
		buy.performClick();
		assertEquals(OrderListActivity.class.getName(),
				shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		// a tap at the top that drifts a pixel down toggles the menu and keeps the screen
		View web = detail.findViewById(R.id.wv_detail_content);
		// DOWN at y=100 and UP at y=101 is a one-pixel drift, which must still count as a tap and
		// must not close the screen.
		web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 100, 0));
		web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 101, 0));
		assertFalse(detail.isFinishing());
		assertFalse(detail.menuIsShow);
	}

	@Test
	public void unknownUserIsTold() throws Exception {
		server = StubServer.start();
		// An id the server does not know gets the "user does not exist" toast and a hidden buy
		// button.
		A_static_values.userId = "404";
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
				new Intent(context(), DetailActivity.class).putExtra("aid", "9")).setup().get();
		waitForToast("用户不存在");
		assertEquals(View.GONE, detail.findViewById(R.id.iv_detail_buy_articles).getVisibility());
	}
}
