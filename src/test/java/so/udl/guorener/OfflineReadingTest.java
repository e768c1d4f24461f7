/*
 * Tests reading without a network from articles stored in MyDatabase. store inserts a local row
 * and, when content is given, its full text. The offline list MyOrdersNoNetworkActivity shows only
 * rows with text, newest date first. A row opens DetailNoNetworkActivity, whose WebView receives
 * the stored text. MainActivity built afterwards pages through the same stored articles with the
 * newest last. Setting MainActivity.home sends it back to the newest item on resume.
 */
package so.udl.guorener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import so.udl.tools.MyDatabase;

public class OfflineReadingTest extends ReaderTestBase {

	static void store(String aid, String date, String content) {
		// The other columns get placeholder values, and the title is "t" plus the id so rows can
		// be told apart.
		MyDatabase.getInstance().article_insert(aid, date, "au", "t" + aid, "d", "", "da", "i", "ia");
		// With null content the row keeps no full text, and the offline list leaves it out.
		if (content != null)
			MyDatabase.getInstance().set_detail(aid, "re", "ed", content);
	}

	static String title(View page) {
		return ((TextView) page.findViewById(R.id.tv_articles_list_title)).getText().toString();
	}

	static String pageTitle(View page) {
		return ((TextView) page.findViewById(R.id.tv_main_viewpager_title)).getText().toString();
	}

	@Test
	public void storedArticlesAreReadOffline() throws Exception {
		startWithUser();
		store("3", "2014-01-15", "第三篇的全文，存在本地。");
		store("8", "2014-05-20", "第八篇的全文，存在本地。");
		store("5", "2014-03-04", null);
		store("1", "2013-09-16", "第一篇的全文，存在本地。");
		// Stopping the server and the network makes every read below come from the local database.
		server.stop();
		setNetwork(false);

		MyOrdersNoNetworkActivity list = Robolectric.buildActivity(MyOrdersNoNetworkActivity.class).setup().get();
		ListView lv = list.findViewById(R.id.lv_my_orders);
		// Three of the four rows are listed, since article 5 has no text. By date descending they
		// are 8 (2014-05-20), 3 (2014-01-15) and 1 (2013-09-16).
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals("t8", title(lv.getAdapter().getView(0, null, lv)));
		assertEquals("t1", title(lv.getAdapter().getView(2, null, lv)));
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("t3", title(row));
		row.performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		DetailNoNetworkActivity detail = Robolectric.buildActivity(DetailNoNetworkActivity.class, intent).setup().get();
		// Robolectric's WebView shadow records the last data passed to loadDataWithBaseURL, which
		// must hold article 3's stored text.
		assertTrue(shadowOf((WebView) detail.findViewById(R.id.wv_detail_content)).getLastLoadDataWithBaseURL().data
				.contains("第三篇的全文，存在本地。"));
		// a tap at the top that drifts a pixel down toggles the menu and keeps the screen
		View web = detail.findViewById(R.id.wv_detail_content);
		web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 100, 0));
		web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 101, 0));
		assertFalse(detail.isFinishing());
		assertFalse(detail.menuIsShow);

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		ViewPager pager = main.findViewById(R.id.vp_main);
		AdapterMainViewPagerNoNetwork pages = (AdapterMainViewPagerNoNetwork) pager.getAdapter();
		assertEquals(3, pages.getCount());
		// The pager runs oldest first: item 0 is t1 and item 2 is the newest, t8, where it opens.
		// pages.map holds the adapter's page views by position.
		assertEquals(2, pager.getCurrentItem());
		assertEquals("t8", pageTitle(pages.map.get(2)));
		pager.setCurrentItem(0);
		// Runs the pending looper work so the page for item 0 is built before its title is read.
		idle();
		assertEquals("t1", pageTitle(pages.map.get(0)));
		MainActivity.home = true; // 首页 in the page's menu goes back to the newest
		// The pause and resume make MainActivity act on home, moving back to item 2.
		controller.pause().resume();
		assertEquals(2, pager.getCurrentItem());
	}
}
