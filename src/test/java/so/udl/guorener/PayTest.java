/*
 * Drives the pay screen against the local server, with BillingService deciding whether a payment
 * went through. After each click the test reads the user's end date from the server to see whether
 * a purchase was recorded. Each test signs in user 1 through startWithUser. BillingService keeps
 * its flag in a static field, so it is set back to unpaid after every test.
 */
package so.udl.guorener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.time.LocalDate;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import billing.BillingService;

public class PayTest extends ReaderTestBase {

	PayActivity pay;
	EditText email;

	@After
	public void unpaid() {
		BillingService.setPaid(false);
	}

	/** Opens the pay screen for a product as the order list does, and returns its pay button. */
	View open(String pid) {
		// Title and price are fixed; only the pid differs between tests.
		Intent intent = new Intent(context(), PayActivity.class).putExtra("pid", pid).putExtra("title", "周订阅")
				.putExtra("price", "2");
		pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
		email = pay.findViewById(R.id.et_pay_email);
		// The pay button is found by position, as the fourth child of the layout holding the email
		// field, so reordering that layout changes which view this returns.
		return ((ViewGroup) email.getParent()).getChildAt(3);
	}

	@Test
	public void payExtendsSubscriptionOnlyWhenPaid() throws Exception {
		startWithUser();
		View button = open("1");

		button.performClick();
		assertEquals("邮箱不能为空", ShadowToast.getTextOfLatestToast());
		email.setText("a@b.cn");
		button.performClick();
		assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
		// Pending work is given time before the end date is read, so a buy request sent by the
		// unpaid click would show up; a user who never bought has an empty end date and 0 articles
		// remaining.
		idleFor(500);
		assertTrue(post("enddate", "user=1").contains("<end_date></end_date><remain>0</remain>"));

		BillingService.setPaid(true);
		button.performClick();
		waitForToast("订阅成功");
		assertTrue(pay.isFinishing());
		// The server starts a first subscription today and adds the product's days and articles,
		// so product 1 is expected to give 7 days and 2 articles.
		assertTrue(post("enddate", "user=1").contains(
				"<end_date>" + LocalDate.now().plusDays(7) + "</end_date><remain>2</remain>"));
	}

	@Test
	public void refusedOrUnreachableBuyKeepsScreen() throws Exception {
		startWithUser();
		BillingService.setPaid(true);
		// The server answers /buy with res 0 for a pid it does not list; pid 9 is expected to be
		// such, so even a paid order ends in the failure toast.
		View button = open("9");
		email.setText("a@b.cn");
		button.performClick();
		waitForToast("订阅失败");

		// With the server stopped the request cannot connect, which should give the network toast
		// and leave the screen open for another try.
		server.stop();
		button.performClick();
		waitForToast("请检查网络连接");
		assertFalse(pay.isFinishing());
	}
}
