/*
 * Opens article 4 as a subscribed user whose quota is 2, taps its buy button and answers the
 * D_BuyArticleActivity dialog. The server's remaining count is read back through a direct POST to
 * enddate. Yes spends one from the quota and reloads the full text, while cancel changes nothing.
 */
package so.udl.guorener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class BuyArticleTest extends ReaderTestBase {

	ActivityController<DetailActivity> detail;
	View buy;

	/** A subscribed user opens article 4 (res 4) and taps its buy button; returns the dialog's buttons. */
	ViewGroup openBuyDialog() throws Exception {
		startWithUser();
		// A direct purchase gives user 1 the subscription whose remaining quota the dialog
		// reports.
		post("buy", "user=1&pid=1&email=a@b.cn");
		// hasBought is static, so it is reset so that an earlier test's value cannot hide the buy
		// button.
		DetailActivity.hasBought = false;
		detail = Robolectric.buildActivity(DetailActivity.class,
				new Intent(context(), DetailActivity.class).putExtra("aid", "4")).setup();
		buy = detail.get().findViewById(R.id.iv_detail_buy_articles);
		waitFor(() -> buy.getVisibility() == View.VISIBLE);
		buy.performClick();
		Intent next = shadowOf(detail.get()).getNextStartedActivity();
		assertEquals(D_BuyArticleActivity.class.getName(), next.getComponent().getClassName());

		D_BuyArticleActivity dialog = Robolectric.buildActivity(D_BuyArticleActivity.class, next).setup().get();
		TextView text = dialog.findViewById(R.id.tv_dialog_content);
		waitFor(() -> text.getText().length() > 0);
		assertEquals("您还可以订阅2篇，确定订阅本篇？", text.getText().toString());
		// The third child of the text's parent holds the two buttons: index 0 cancels, index 1
		// confirms.
		return (ViewGroup) ((ViewGroup) text.getParent()).getChildAt(2);
	}

	@Test
	public void yesBuysArticleFromQuota() throws Exception {
		openBuyDialog().getChildAt(1).performClick();
		// Pausing and resuming makes the detail screen reload after the purchase, which then hides
		// the buy button.
		detail.pause().resume();
		waitFor(() -> buy.getVisibility() == View.GONE);

		WebView web = detail.get().findViewById(R.id.wv_detail_content);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("还会抬头看看天，想找一只红色的纸鸢。"));
		// The quota drops from 2 to 1.
		assertTrue(post("enddate", "user=1").contains("<remain>1</remain>"));
	}

	@Test
	public void cancelBuysNothing() throws Exception {
		openBuyDialog().getChildAt(0).performClick();
		detail.pause().resume();

		// The latest dialog is not showing, so the resume started no reload.
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // no reload started
		assertEquals(View.VISIBLE, buy.getVisibility());
		assertTrue(post("enddate", "user=1").contains("<remain>2</remain>"));
	}
}
