/*
 * Tests MyCollectActivity against the stub server. SettingActivity opens it, and it lists the
 * user's collected articles with a footer that stops being clickable once the whole list is
 * loaded. A long press on a row offers removal through an AlertDialog. A failed load leaves the
 * footer clickable so the page can be asked for again. Articles are collected beforehand by
 * posting to the server directly, and the tests read the activity's list_show, footView and
 * tv_footView fields.
 */
package so.udl.guorener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** J17: the collection page opened from the settings. */
public class MyCollectionTest extends AppTestBase {

	@Test
	public void settingsOpenCollectionAndLongPressRemovesOne() throws Exception {
		server = StubServer.start();
		A_static_values.userId = register("mine1", "pw");
		// These two posts give the new user two collected articles, 2 and 7, matching the two rows
		// awaited below.
		post("collect?user=" + A_static_values.userId + "&aid=2&act=0", "");
		post("collect?user=" + A_static_values.userId + "&aid=7&act=0", "");
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		byText(setting.getWindow().getDecorView(), "我的收藏").performClick();
		Intent next = shadowOf(setting).getNextStartedActivity();
		assertEquals(MyCollectActivity.class.getName(), next.getComponent().getClassName());

		MyCollectActivity mine = Robolectric.buildActivity(MyCollectActivity.class, next).setup().get();
		ListView list = mine.findViewById(R.id.lv_my_orders);
		waitFor(() -> list.getChildCount() == 3); // two rows and the footer
		assertEquals("没有了..", mine.tv_footView.getText().toString());
		// With the whole list loaded, the footer shows its end text and can no longer be clicked.
		assertFalse(mine.footView.isClickable());

		// a finger held on the row: the long press offers removal and opens no detail
		holdAndLift(list.getChildAt(0));
		assertNull(shadowOf(mine).getNextStartedActivity());
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Confirming removes the first row, article 2. The list keeps only 7, and the server
		// listing agrees.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("取消收藏成功");
		assertEquals(1, mine.list_show.size());
		assertEquals("7", mine.list_show.get(0).get("aid"));
		String left = post("collection?user=" + A_static_values.userId + "&idx=1", "");
		assertTrue(left.contains("<aid>7</aid>") && !left.contains("<aid>2</aid>"));
	}

	@Test
	public void failedPageCanBeAskedForAgain() throws Exception {
		A_static_values.userId = "1";
		MyCollectActivity mine = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		// No server is running yet, so the first load fails with the network toast.
		waitForToast("请检查网络连接");
		// The reset lets the next wait see the toast from the footer click, not the earlier one.
		ShadowToast.reset();
		mine.footView.performClick();
		waitForToast("请检查网络连接");
		assertTrue(mine.footView.isClickable());

		server = StubServer.start();
		// A freshly registered user with one collected article. The same footer click then loads
		// it into list_show.
		A_static_values.userId = register("mine3", "pw");
		post("collect?user=" + A_static_values.userId + "&aid=2&act=0", "");
		mine.footView.performClick();
		waitFor(() -> mine.list_show.size() == 1);
	}

	@Test
	public void emptyCollectionEndsTheFooter() throws Exception {
		server = StubServer.start();
		A_static_values.userId = register("mine2", "pw");
		MyCollectActivity mine = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		// A user with nothing collected gets the no-more toast, the end footer and an empty list.
		waitForToast("没有更多");
		assertEquals("没有了..", mine.tv_footView.getText().toString());
		assertEquals(0, mine.list_show.size());
	}
}
