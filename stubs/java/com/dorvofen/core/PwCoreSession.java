// Stand-in for the vendor's core session tracker (com.dorvofen.core.PwCoreSession): logs each call.
package com.dorvofen.core;

import android.app.Activity;

import com.dorvofen.libs.util.helpers.Log;

/**
 * Tracks activity sessions; every call only logs.
 */
public class PwCoreSession {
	private static final String TAG = "PwCoreSession";
	private static final PwCoreSession sInstance = new PwCoreSession();

	public static PwCoreSession getInstance() {
		return sInstance;
	}

	public void activityStartSession(Activity activity) {
		Log.d(TAG, "start " + activity.getClass().getSimpleName());
	}

	public void activityStopSession(Activity activity) {
		Log.d(TAG, "stop " + activity.getClass().getSimpleName());
	}
}
