/*
 * Checks when DetailActivity writes an article's full text into the local MyDatabase. The stored
 * content reads "0" until a bought and confirmed article is opened, and then holds its full text.
 * A later open leaves an already stored text unchanged. For an article that was not bought,
 * opening it keeps the "0", and its buy icon leads to OrderListActivity. read builds
 * DetailActivity and waits for its title, so assertions run after the load.
 */
package so.udl.guorener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import so.udl.tools.MyDatabase;

public class FullTextStoreTest extends ReaderTestBase {

	/**
	 * Returns the content column of the local row for the article id. The tests compare it with
	 * "0" for a row holding no full text.
	 */
	static String stored(String aid) {
		return (String) MyDatabase.getInstance().getDetailByAid(aid).get("content");
	}

	/** Opens the detail of the article and waits until it is shown. */
	static DetailActivity read(Intent intent) {
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
		TextView title = detail.findViewById(R.id.tv_detail_title);
		waitFor(() -> title.getText().length() > 0);
		return detail;
	}

	@Test
	public void fullTextOfShownArticleIsStoredOnce() throws Exception {
		startWithUser();
		// Buys a plan and confirms article 9 on the stub server, so user 1 may read its full text.
		post("buy", "user=1&pid=1&email=a@b.cn");
		post("detail", "user=1&aid=9&confirm=1");
		A_static_values.currentMode = false;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = main.findViewById(R.id.vp_main);
		waitFor(() -> pager.findViewById(R.id.rl_viewpager_bottom) != null);
		// Showing the article on the main pager created its local row but has not stored its text
		// yet.
		assertEquals("0", stored("9"));

		pager.findViewById(R.id.rl_viewpager_bottom).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		read(intent);
		assertTrue(stored("9").endsWith("整个夏天都值得期待。"));
		// Opening the detail stored the text, and the table still holds a single article rather
		// than a second row.
		assertEquals(1, MyDatabase.getInstance().getArticles().size());

		// The stored text is overwritten so that reopening the same intent shows whether the
		// detail rewrites it. The assertion expects it kept.
		MyDatabase.getInstance().set_detail("9", "r", "e", "已经存下的全文，不再改写。");
		read(intent);
		assertEquals("已经存下的全文，不再改写。", stored("9"));
	}

	@Test
	public void partOfUnboughtArticleIsNotStored() throws Exception {
		startWithUser();
		// A local row for article 9 is inserted without buying the article on the server.
		MyDatabase.getInstance().article_insert("9", "2014-06-10", "a", "t", "d", "", "da", "i", "ia");
		DetailActivity detail = read(new Intent(context(), DetailActivity.class).putExtra("aid", "9"));

		assertEquals("0", stored("9"));
		detail.findViewById(R.id.iv_detail_buy_articles).performClick();
		assertEquals(OrderListActivity.class.getName(),
				shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}
}
