package so.udl.guorener;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;


import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import so.udl.tools.MyDatabase;

/** Helpers of the online reading tests: the main pager, the server's users, the local DB. */
public abstract class OnlineTestBase extends AppTestBase {

	/** Starts MainActivity in network mode and waits for its first page. */
	protected static ActivityController<MainActivity> startMain() {
		A_static_values.currentMode = false;
		A_static_values.changeMode = true;
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> pager(main.get()).getAdapter() != null);
		return main;
	}

	protected static ViewPager pager(MainActivity main) {
		return (ViewPager) main.findViewById(R.id.vp_main);
	}

	/** The view of the pager's current page: pages lie side by side, one pager width apart. */
	protected static View page(MainActivity main) {
		ViewPager pager = pager(main);
		idle();
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			if (child.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
				return child;
			}
		}
		throw new AssertionError("no view for page " + pager.getCurrentItem());
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Selects page 0, which loads the next older article, and waits for the pager to change. */
	protected static void older(MainActivity main) {
		ViewPager pager = pager(main);
		Object before = pager.getAdapter();
		pager.setCurrentItem(0, false);
		waitFor(() -> pager.getAdapter() != before);
	}

	/** Removes one article from the local DB (which outlives a test), creating the DB if needed. */
	protected static void forgetArticle(String aid) {
		MyDatabase.getInstance().create_db();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(MyDatabase.DB_PATH + "/" + MyDatabase.DB_NAME, null);
		db.execSQL("delete from articletable where aid=?", new Object[] { aid });
		db.close();
	}
}
