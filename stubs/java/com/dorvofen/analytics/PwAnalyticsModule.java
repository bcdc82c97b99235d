// Stand-in for the vendor's analytics module (com.dorvofen.analytics.PwAnalyticsModule): logs each
// event and sends nothing.
package com.dorvofen.analytics;

import android.content.Context;

import com.dorvofen.libs.util.helpers.Log;

import java.util.Map;

/**
 * Analytics events; every call only logs.
 */
public final class PwAnalyticsModule {
	private static final String TAG = "PwAnalyticsModule";

	public static void addEvent(Context context, String bucket, String event) {
		Log.d(TAG, bucket + ": " + event);
	}

	public static void addEventWithParameters(Context context, String bucket, Map<String, String> params) {
		Log.d(TAG, bucket + ": " + params);
	}
}
