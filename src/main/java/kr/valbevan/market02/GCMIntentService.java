/*
 * Handles an incoming GCM push message. It reads the message's idx and title extras and holds a
 * wake lock while it starts WakingActivity. It then raises the stored unread count and posts a
 * notification whose tap opens MainActivity on that notice. The count lives under the "badge" key
 * in the same SharedPreferences file that MainActivity.setBadgeNum reads and adjusts, so it keeps
 * growing until the app is opened.
 */
package kr.valbevan.market02;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;

import com.google.android.gcm.GCMBaseIntentService;

/**
 * Receives the app's push messages (idx, title): wakes the device, adds one to the badge and
 * posts a notification that opens that notice.
 */
public class GCMIntentService extends GCMBaseIntentService {

	@Override
	protected void onMessage(Context context, Intent intent) {
		String idx = intent.getStringExtra("idx");
		String title = intent.getStringExtra("title");
		WakeLocker.acquire(context);
		context.startActivity(new Intent(context, WakingActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

		SharedPreferences prefs = context.getSharedPreferences(MainActivity.pref, Context.MODE_PRIVATE);
		// commit writes synchronously, so the new count is stored before the notification is
		// posted; MainActivity shows it through setBadgeNum(0) in onCreate.
		prefs.edit().putInt("badge", prefs.getInt("badge", 0) + 1).commit();

		Intent open = new Intent(context, MainActivity.class).putExtra("notiIdx", idx);
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT makes every push reuse one PendingIntent and
		// replace its notiIdx extra with the newest idx.
		PendingIntent pi = PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT);
		// The notification is posted under id 0, so a newer push replaces the previous
		// notification instead of adding a second one.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(title)
				.setContentIntent(pi)
				.setAutoCancel(true);
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(0, builder.build());
		WakeLocker.release();
	}
}
