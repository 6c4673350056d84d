package kr.valbevan.market02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.WindowManager;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

/** A push message, the wake-up screen and the market02: deep link. */
public class PushTest extends AppTest {

	@Test
	public void pushWakesRaisesBadgeAndItsNotificationOpensTheNotice() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("idx", "111").putExtra("title", "신상품 입고 소식");
		// handleIntent runs the service's handling on the test thread, so every effect can be
		// checked right after it returns.
		Robolectric.buildIntentService(GCMIntentService.class, message).create().handleIntent();

		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		// The lock must have been held at least once and be released by the end, so it never
		// outlives the message handling.
		assertTrue(shadowOf(lock).getTimesHeld() > 0);
		assertFalse(lock.isHeld());
		assertEquals(WakingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// The fresh preferences start at 0, so one message leaves a count of 1.
		assertEquals(1, app.getSharedPreferences(MainActivity.pref, Context.MODE_PRIVATE).getInt("badge", 0));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("신상품 입고 소식", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// The notification's saved intent carries notiIdx 111; starting from it forces the notices
		// tab and opens that notice's detail.
		start(shadowOf(notification.contentIntent).getSavedIntent());
		waitFor(() -> content() instanceof Tab2_Detail);
		assertEquals("신상품 입고 소식", ((TextView) activity.findViewById(R.id.tab2d_title)).getText().toString());
	}

	@Test
	public void wakingActivityTurnsTheScreenOnAndClosesAfter2Seconds() {
		long created = SystemClock.uptimeMillis();
		WakingActivity waking = Robolectric.buildActivity(WakingActivity.class).setup().get();
		int flags = waking.getWindow().getAttributes().flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON) != 0);
		assertTrue((flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
		// Advances the clock to 10 ms before the two-second mark, measured from before the
		// activity was built, so setup time counts toward the delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(created + 1990 - SystemClock.uptimeMillis()));
		assertFalse(waking.isFinishing());
		// Another 10 ms reaches 2000 ms, by which point the delayed finish has run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		assertTrue(waking.isFinishing());
	}

	@Test
	public void deepLinkOpensTheNamedTab() throws Exception {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("market02://goback?tabpage=5")).addCategory(Intent.CATEGORY_BROWSABLE);
		// The manifest must route this browsable VIEW intent to goback.
		assertEquals(goback.class.getName(),
				RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
		goback back = Robolectric.buildActivity(goback.class, link).setup().get();
		Intent main = shadowOf(back).getNextStartedActivity();
		// goback passes the query's tabpage value on as an extra and finishes itself.
		assertEquals("5", main.getStringExtra("tabpage"));
		assertTrue(back.isFinishing());
		start(main);
		assertTrue(content() instanceof Tab5Fragment);

		// Without a tabpage query it still starts MainActivity.
		back = Robolectric.buildActivity(goback.class, new Intent(Intent.ACTION_VIEW, Uri.parse("market02://goback"))).setup().get();
		assertEquals(MainActivity.class.getName(), shadowOf(back).getNextStartedActivity().getComponent().getClassName());
	}
}
