/*
 * Stand-in for the GCM client library, a push service that is not rebuilt here: registration
 * ids are made and kept on the device, and no app server takes them.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {
	private static final String PREFS = "com.google.android.gcm";
	private static final String REG_ID = "regId";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static void register(Context context, String... senderIds) {
		// Stores a local id at once; real GCM delivers one asynchronously by intent.
		prefs(context).edit().putString(REG_ID, senderIds[0] + ":" + UUID.randomUUID()).commit();
	}

	public static void unregister(Context context) {
		prefs(context).edit().remove(REG_ID).commit();
	}

	public static String getRegistrationId(Context context) {
		return prefs(context).getString(REG_ID, "");
	}

	public static boolean isRegisteredOnServer(Context context) {
		return false;
	}
}
