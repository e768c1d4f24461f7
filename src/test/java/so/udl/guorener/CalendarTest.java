/*
 * Drives the calendar screen against the stub server through its week, month and year views. After
 * each switch it checks the header date and where a click leads. The helper page waits on the
 * gallery's selected view, since pages fill in only after loading, and returns that view so the
 * test can click inside it. A week entry clicked with no user id opens the login screen. Once
 * A_static_values.userId is set, a month cell opens DetailActivity with the article id in the
 * "aid" extra.
 */
package so.udl.guorener;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Gallery;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.StubServer;

public class CalendarTest extends OnlineTestBase {

	/** Waits until the gallery's selected page shows the text in the view with the id; returns the page. */
	private static View page(CalendarActivity calendar, int id, String text) {
		Gallery gallery = (Gallery) calendar.findViewById(R.id.gallery_calendar);
		// Visibility and a non-null selected view are checked first, so the later findViewById and
		// text calls never run on a null view. Matching the text as well keeps a page left from
		// the previous tab from passing the wait.
		waitFor(() -> gallery.getVisibility() == View.VISIBLE && gallery.getSelectedView() != null
				&& gallery.getSelectedView().findViewById(id) != null
				&& text.equals(text(gallery.getSelectedView(), id)));
		return gallery.getSelectedView();
	}

	@Test
	public void weekMonthAndYearTabsOpenTheirArticles() throws Exception {
		server = StubServer.start();
		CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
		View week = page(calendar, R.id.tv_calendar_week_title01, "夏至前的晚风");
		assertEquals("2014.06.08-06.14", text(calendar, R.id.tv_calendar_time));
		// The assertion expects the login screen, so this click runs while no user id is set.
		week.findViewById(R.id.ll_calendar_week1).performClick();
		assertEquals(LoginAndRegisterActivity.class.getName(),
				shadowOf(calendar).getNextStartedActivity().getComponent().getClassName());

		calendar.findViewById(R.id.iv_calendar_month).performClick();
		page(calendar, R.id.tv_calendar_month_00, "06-10\r\n\r\n夏");
		assertEquals("2014.06", text(calendar, R.id.tv_calendar_time));
		assertEquals(6, ((Gallery) calendar.findViewById(R.id.gallery_calendar)).getCount());

		calendar.findViewById(R.id.iv_calendar_year).performClick();
		// The February cell in the year view switches to that month's view, which the next wait
		// and the "2014.02" header confirm.
		page(calendar, R.id.tv_calendar_year_01, "02\r\n\r\n灯").findViewById(R.id.tv_calendar_year_01).performClick();
		View month = page(calendar, R.id.tv_calendar_month_00, "02-19\r\n\r\n灯");
		assertEquals("2014.02", text(calendar, R.id.tv_calendar_time));
		// A user id is set before the month click so it leads to DetailActivity, unlike the week
		// click above, which led to login.
		A_static_values.userId = "1";
		month.findViewById(R.id.tv_calendar_month_00).performClick();
		Intent detail = shadowOf(calendar).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("4", detail.getStringExtra("aid"));
	}
}
