/*
 * Base class for the Robolectric tests. Each test gets a new BackendServer before it runs and
 * stops it afterwards. It launches MainActivity with start and waits for background loads with
 * waitFor. The helpers read what a user would see: the fragment in R.id.contentLayout, the top bar
 * title, the WebView's last loaded URL and the joined texts of visible views. Subclasses therefore
 * assert on screen state.
 */
package kr.valbevan.market02;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import backend.BackendServer;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the server stand-in for each test and drives MainActivity as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected BackendServer server;
	protected MainActivity activity;

	@Before
	public void startServer() throws Exception {
		server = new BackendServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected MainActivity start(Intent intent) throws Exception {
		// setup() runs the activity through create, start, resume and visible, so its views are
		// attached before any helper looks them up.
		activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		return activity;
	}

	/** Lets the main looper and the AsyncTasks' threads run until the condition holds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls up to 400 times with a 25 ms sleep, about 10 seconds in all. Each round idles the
		// main looper, so results posted from background threads get delivered.
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				// A RuntimeException from the condition, such as a failed cast or a view not there
				// yet, counts as not yet true.
				if (condition.call()) return;
			} catch (RuntimeException e) {
				// not there yet
			}
			Thread.sleep(25);
		}
		// This last call is outside the catch: if it still throws, that exception fails the test
		// in place of the timeout message.
		assertTrue("timed out", condition.call());
	}

	protected Fragment content() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.contentLayout);
	}

	protected void tap(int id) {
		// Idling first finishes pending fragment transactions so the view with this id exists;
		// idling after runs the work the click posted.
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the banner's picture and gives the banner. */
	protected ImageButton loadedBanner(int id) throws Exception {
		final ImageButton banner = (ImageButton) activity.findViewById(id);
		waitFor(() -> banner.getDrawable() != null);
		return banner;
	}

	protected String topBarTitle() {
		return ((TextView) activity.findViewById(R.id.topBarTitle)).getText().toString();
	}

	protected String loadedUrl() {
		return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	/** The texts of the views that are shown, one a line. */
	protected static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		// Hidden or gone views add nothing, and their children are not visited; each visible
		// TextView with text adds one line.
		if (view.getVisibility() != View.VISIBLE) return "";
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
