/*
 * Tests the collect toggle on ShareActivity against the stub server. The first test registers a
 * user, opens DetailActivity for article 3 and waits until the static DetailActivity.collect reads
 * "0". It then reaches ShareActivity through the share button. Each click on the collect row flips
 * collect between "0" and "1", and the user's server-side collection list is read with post after
 * each click. The second test expects a failure toast both when collect is still empty and when
 * the server refuses the user id.
 */
package so.udl.guorener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** J16: collecting and uncollecting an article from the share screen. */
public class CollectTest extends AppTestBase {

	@Test
	public void shareScreenCollectsAndUncollectsOnServer() throws Exception {
		server = StubServer.start();
		A_static_values.userId = register("collect1", "pw");
		// The static flag is cleared first so the wait below sees the value loaded for this
		// detail, not one left by an earlier test.
		DetailActivity.collect = "";
		Intent in = new Intent(context(), DetailActivity.class).putExtra("aid", "3");
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, in).setup().get();
		waitFor(() -> "0".equals(DetailActivity.collect));
		byText(detail.getWindow().getDecorView(), "分享").performClick();
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, next).setup().get();
		// This query reads the user's first page of collections straight from the server, to check
		// each toggle there as well as in the app.
		String collection = "collection?user=" + A_static_values.userId + "&idx=1";

		share.findViewById(R.id.ll_share_collect).performClick();
		waitForToast("收藏成功");
		assertEquals("1", DetailActivity.collect);
		assertTrue(post(collection, "").contains("<aid>3</aid>"));

		share.findViewById(R.id.ll_share_collect).performClick();
		waitForToast("取消收藏成功");
		assertEquals("0", DetailActivity.collect);
		// After the uncollect, only the res code of the listing is checked, not the absence of the
		// aid entry.
		assertTrue(post(collection, "").contains("<res>2</res>"));
	}

	@Test
	public void collectFailsWithoutLoadedDetailOrKnownUser() throws Exception {
		server = StubServer.start();
		Intent in = new Intent(context(), ShareActivity.class).putExtra("aid", "3");
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, in).setup().get();
		// With collect empty the failure toast is read right away with no wait, so this failure is
		// reported on the click itself.
		DetailActivity.collect = "";
		share.findViewById(R.id.ll_share_collect).performClick();
		assertEquals("操作失败", ShadowToast.getTextOfLatestToast());

		// the server refuses an unknown user: the state stays as it was
		A_static_values.userId = "999";
		DetailActivity.collect = "0";
		share.findViewById(R.id.ll_share_collect).performClick();
		// A second toast is awaited because the first failure toast stays the latest until the
		// server's answer comes back.
		waitFor(() -> ShadowToast.shownToastCount() > 1);
		assertEquals("操作失败", ShadowToast.getTextOfLatestToast());
		assertEquals("0", DetailActivity.collect);
	}
}
