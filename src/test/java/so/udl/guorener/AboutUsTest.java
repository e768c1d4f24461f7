package so.udl.guorener;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J25 about us: three panels open and close. */
public class AboutUsTest extends AppTestBase {

	private static void tap(ImageView icon) {
		((View) icon.getParent()).performClick();
	}

	private static int icon(ImageView icon) {
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void tabsCloseAnOpenPanelAndOpenAClosedOne() {
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		idle();

		// The first panel starts open: it stays drawn while it slides out, then goes.
		tap(about.iv1);
		assertEquals(R.drawable.icon_push, icon(about.iv1));
		assertEquals(View.VISIBLE, about.tvs[0].getVisibility());
		idleFor(400);
		assertEquals(View.GONE, about.tvs[0].getVisibility());

		tap(about.iv2);
		assertEquals(R.drawable.icon_pull, icon(about.iv2));
		idleFor(400);
		assertEquals(View.VISIBLE, about.tvs[1].getVisibility());

		tap(about.iv3);
		idleFor(400);
		assertEquals(View.VISIBLE, about.tvs[2].getVisibility());
		assertEquals(R.drawable.icon_pull, icon(about.iv3));

		// Closing the third hides only the panels that are closed.
		tap(about.iv3);
		idleFor(400);
		assertEquals(View.GONE, about.tvs[2].getVisibility());
		assertEquals(R.drawable.icon_push, icon(about.iv3));
		assertEquals(View.VISIBLE, about.tvs[1].getVisibility());

		tap(about.iv1);
		idleFor(400);
		assertEquals(View.VISIBLE, about.tvs[0].getVisibility());
		assertEquals(R.drawable.icon_pull, icon(about.iv1));
	}
}
