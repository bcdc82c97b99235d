/*
 * Writes one log line for each played video, naming the show, title, NID, device kind, plan, user
 * and country.
 */
package com.dorvofen.funimation.android.util;

import android.content.Context;

import com.dorvofen.funimation.android.models.FunimationVideo;
import com.dorvofen.libs.util.helpers.Log;

/**
 * Records analytics events; this build writes them to the log.
 */
public class GoogleAnalyticsHelper {
	private static final String TAG = "GoogleAnalyticsHelper";

	/**
	 * Records a video being played, with the device kind, the viewer's account and country.
	 */
	public static void recordVideoEvent(Context context, FunimationVideo video, boolean isTablet,
			boolean isSubscribed, int uid, String countryCode) {
		// e.g. "video played: X - Ep 1 (42), tablet, free, user 7, country US".
		Log.i(TAG, "video played: " + video.getShow() + " - " + video.getTitle() + " (" + video.getNID() + "), "
				+ (isTablet ? "tablet" : "handset") + ", " + (isSubscribed ? "subscriber" : "free")
				+ ", user " + uid + ", country " + countryCode);
	}
}
