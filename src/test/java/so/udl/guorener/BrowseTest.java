/*
 * Pages the main pager toward older articles fetched from a StubServer, checking the home button,
 * the end-of-list toast, the introduction overlay and one article's stored data. A second test
 * checks that reaching page 0 twice while a fetch is pending adds the older article only once.
 */
package so.udl.guorener;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import so.udl.tools.MyDatabase;
import stubserver.StubServer;

public class BrowseTest extends OnlineTestBase {

	@Test
	public void pagesBackToTheOldestAndHome() throws Exception {
		server = StubServer.start();
		forgetArticle("1");
		// Removing "first" makes the introduction overlay show on this start. The later start
		// shows it GONE, so the first start saved the flag.
		context().getSharedPreferences("login", Context.MODE_PRIVATE).edit().remove("first").commit();
		MainActivity main = startMain().get();
		View intro = main.findViewById(R.id.iv_main_introduce);
		assertEquals(View.VISIBLE, intro.getVisibility());
		intro.performClick();
		assertEquals(View.GONE, intro.getVisibility());

		older(main);
		assertEquals("老街的理发店", text(page(main), R.id.tv_main_viewpager_title));
		View toHome = main.findViewById(R.id.iv_main_tohome);
		// On any page but the newest, the home button is visible; tapping it returns to the newest
		// page and hides it.
		assertEquals(View.VISIBLE, toHome.getVisibility());
		toHome.performClick();
		assertEquals("夏至前的晚风", text(page(main), R.id.tv_main_viewpager_title));
		assertEquals(View.INVISIBLE, toHome.getVisibility());

		for (int i = 0; i < 7; i++) {
			older(main);
		}
		assertEquals("秋天的第一场雨", text(page(main), R.id.tv_main_viewpager_title));
		// After the seventh further step the oldest article is shown with 10 pages in the adapter.
		assertEquals(10, pager(main).getAdapter().getCount());
		older(main);
		assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
		// One step past the oldest toasts "没有更多了", drops the count to 9 and keeps the oldest
		// article shown.
		assertEquals(9, pager(main).getAdapter().getCount());
		assertEquals("秋天的第一场雨", text(page(main), R.id.tv_main_viewpager_title));
		assertEquals("2013-09-16", MyDatabase.getInstance().getDetailByAid("1").get("date"));
		toHome.performClick();
		assertEquals("夏至前的晚风", text(page(main), R.id.tv_main_viewpager_title));
		assertEquals(View.INVISIBLE, toHome.getVisibility());
		pager(main).setCurrentItem(3, false);
		assertEquals(View.VISIBLE, toHome.getVisibility());

		MainActivity again = startMain().get();
		assertEquals(View.GONE, again.findViewById(R.id.iv_main_introduce).getVisibility());
	}

	@Test
	public void pageZeroReachedAgainWhileLoadingAddsTheOlderArticleOnce() throws Exception {
		server = StubServer.start();
		MainActivity main = startMain().get();
		pager(main).setCurrentItem(0, false);
		pager(main).setCurrentItem(1, false);
		pager(main).setCurrentItem(0, false);
		// The sleep lets both fetches finish before their posted results run. The two results then
		// meet at once, and only one older article is added: 2 articles, 3 pages.
		Thread.sleep(1500); // both fetches answer before the main looper runs
		idle();
		assertEquals(2, main.list_article.size());
		assertEquals(3, pager(main).getAdapter().getCount());
	}
}
