/*
 * Tests MyOrdersActivity, which shows the reading quota and lists the user's confirmed articles
 * page by page. After a plan is bought and two articles confirmed on the stub server, it expects
 * the quota text, the first row's title and date, an end footer, and an empty next page. The order
 * icon opens OrderListActivity. The second test shows that without a server both requests fail and
 * the footer stays clickable to retry.
 */
package so.udl.guorener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MyOrdersTest extends ReaderTestBase {

	@Test
	public void showsQuotaAndBoughtArticlesByPage() throws Exception {
		startWithUser();
		// The quota asserted below follows from this purchase and the two confirmations that come
		// next.
		post("buy", "user=1&pid=2&email=a@b.cn");
		post("detail", "user=1&aid=3&confirm=1");
		post("detail", "user=1&aid=7&confirm=1");
		MyOrdersActivity orders = Robolectric.buildActivity(MyOrdersActivity.class).setup().get();
		ListView lv = orders.findViewById(R.id.lv_my_orders);
		TextView time = orders.findViewById(R.id.tv_my_order_time);
		// Waits for both the adapter and the quota text, which come from separate requests.
		waitFor(() -> lv.getAdapter() != null && time.getText().length() > 0);

		assertEquals("可阅读：8篇", time.getText().toString());
		assertEquals(3, lv.getAdapter().getCount()); // two articles and the footer
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("图书馆的午后", ((TextView) row.findViewById(R.id.tv_articles_list_title)).getText().toString());
		assertEquals("2014.04.22", ((TextView) row.findViewById(R.id.tv_articles_list_time)).getText().toString());
		// a short first page is the last one
		TextView foot = orders.findViewById(R.id.tv_footview);
		assertEquals("没有了..", foot.getText().toString());
		assertFalse(((View) foot.getParent()).isClickable());
		// the footer asks for the next page, which is empty
		((View) foot.getParent()).performClick();
		waitForToast("没有更多");
		// The empty page adds no rows, so the count stays at two articles plus the footer.
		assertEquals(3, lv.getAdapter().getCount());

		orders.findViewById(R.id.iv_my_order_order).performClick();
		assertEquals(OrderListActivity.class.getName(),
				shadowOf(orders).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void failedPageCanBeAskedForAgain() throws Exception {
		A_static_values.userId = "1";
		MyOrdersActivity orders = Robolectric.buildActivity(MyOrdersActivity.class).setup().get();
		waitFor(() -> ShadowToast.shownToastCount() == 2); // the list and the end date both fail
		ShadowToast.reset();
		orders.footView.performClick();
		waitForToast("请检查网络连接");
		assertTrue(orders.footView.isClickable());

		// Brings up the server state, so the same footer click now succeeds and loads the one
		// confirmed article.
		startWithUser();
		post("buy", "user=1&pid=2&email=a@b.cn");
		post("detail", "user=1&aid=3&confirm=1");
		orders.footView.performClick();
		waitFor(() -> orders.list_show.size() == 1);
	}
}
