package so.udl.guorener;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** What every app test shares: the app's data folder, fresh static state, network and server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected StubServer server;

	@Before
	public void resetApp() {
		// On a phone the system creates the app's data folder at install.
		new File("/data/data/so.udl.guorener").mkdirs();
		A_static_values.init();
		A_static_values.hasNetwork = true;
		A_static_values.currentMode = true;
		A_static_values.changeMode = true;
		A_static_values.ReadingMode = A_static_values.ReadMode.DAY_MODE;
		MainActivity.home = false;
		MainActivity.finishApp = false;
		setNetwork(true);
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	protected static void setNetwork(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Idles the main looper until the condition holds, as workers post back to it. */
	protected static void waitFor(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			idle();
		}
	}

	/** A finger held on the view past the long-press time, then lifted. */
	protected static void holdAndLift(View view) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		idleFor(ViewConfiguration.getLongPressTimeout() + 100);
		view.dispatchTouchEvent(MotionEvent.obtain(0, 900, MotionEvent.ACTION_UP, 5, 5, 0));
		idle();
	}

	/** Waits until the latest toast reads the given text. */
	protected static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Posts a form to the stand-in server, as test setup, and returns its reply. */
	protected static String post(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/" + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Registers a user on the server and returns its user id. */
	protected static String register(String name, String pass) throws Exception {
		return post("register", "name=" + URLEncoder.encode(name, "UTF-8") + "&pass=" + pass + "&nick=nick")
				.replaceAll("(?s).*<userid>(.*)</userid>.*", "$1");
	}

	/** The first TextView under the view that reads the text and is clicked, else the first that reads it. */
	protected static View byText(View view, String text) {
		View found = byText(view, text, true);
		return found != null ? found : byText(view, text, false);
	}

	private static View byText(View view, String text, boolean clickable) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())
				&& (!clickable || view.hasOnClickListeners())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = byText(((ViewGroup) view).getChildAt(i), text, clickable);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
