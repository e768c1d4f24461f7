/*
 * Checks the product order list against the local server. It covers the list's rows, the extras a
 * product row hands to the pay screen, and the two actions of the first row. It also checks that
 * the product parser keeps each value whole when the XML splits it around an entity. The first
 * test needs the server's product list; the second parses a fixed document and needs no network.
 */
package so.udl.guorener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import so.udl.xml.SAXSubService;
import stubserver.StubServer;

public class OrderListTest extends AppTestBase {

	@Test
	public void listsProductsUnderFirstRow() throws Exception {
		// The list is filled from the server's product list, so the server must be running before
		// the activity is built; the adapter appears only after that reply is handled, hence the
		// wait below.
		server = StubServer.start();
		OrderListActivity orders = Robolectric.buildActivity(OrderListActivity.class).setup().get();
		ListView lv = orders.findViewById(R.id.lv_order_list);
		waitFor(() -> lv.getAdapter() != null);

		// Four rows are expected: a first row of account actions, then the products in the order
		// the server sends them.
		assertEquals(4, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(2, null, lv);
		// A product row shows title and price joined into one text, while the pay screen gets them
		// as separate extras, as the asserts after the click check.
		assertEquals("月度订阅6元", ((TextView) row.findViewById(R.id.tv_order_list_adapter_title)).getText().toString());
		// Clicking a product row should start PayActivity; getNextStartedActivity takes the intent
		// off Robolectric's queue, so each started activity is checked once and the later checks
		// see only later starts.
		row.performClick();
		Intent pay = shadowOf(orders).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("2", pay.getStringExtra("pid"));
		assertEquals("月度订阅", pay.getStringExtra("title"));
		assertEquals("6", pay.getStringExtra("price"));

		View first = lv.getAdapter().getView(0, null, lv);
		first.findViewById(R.id.tv_order_list_adapter_title).performClick();
		assertEquals(MyOrdersActivity.class.getName(),
				shadowOf(orders).getNextStartedActivity().getComponent().getClassName());
		// The change-account icon should open the login screen and sign the user out: userId
		// becomes empty and the static logout flag is set.
		first.findViewById(R.id.iv_order_list_adapter_change_id).performClick();
		assertEquals(LoginAndRegisterActivity.class.getName(),
				shadowOf(orders).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", A_static_values.userId);
		assertTrue(A_static_values.logout);
	}

	@Test
	public void productValuesAroundAnEntityStayWhole() throws Exception {
		// The parser reports "&amp;" as a text chunk of its own between the chunks around it.
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><list><product><pid>week&amp;month</pid>"
				+ "<title>周订阅</title><price>2&amp;6</price></product><res>1</res></list>";
		// Both values hold an entity, so each arrives in pieces; they come out whole only if the
		// parser appends every piece of an element's text, while keeping just the last piece would
		// give "month" and "6".
		List<Map<String, Object>> list = SAXSubService.getProductList(
				new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		assertEquals("week&month", list.get(0).get("pid"));
		assertEquals("2&6", list.get(0).get("price"));
	}
}
