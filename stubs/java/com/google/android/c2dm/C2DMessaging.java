// Stand-in for the push registration client (com.google.android.c2dm.C2DMessaging): there is no
// push service, so no registration is attempted.
package com.google.android.c2dm;

import android.content.Context;
import android.util.Log;

/**
 * Push registration.
 */
public class C2DMessaging {
	private static final String TAG = "C2DMessaging";

	/** Whether a registration was attempted: never, as there is no push service. */
	public static boolean register(Context context, String senderId) {
		// Unlike Google's C2DM client, which starts the push service with a registration intent,
		// this stub only logs.
		Log.d(TAG, "no push service; not registering sender " + senderId);
		return false;
	}
}
