// Stand-in for the vendor's usage tracking session (com.dorvofen.pocketshare.PocketShareSession):
// logs each event and sends nothing.
package com.dorvofen.pocketshare;

import android.content.Context;

import com.dorvofen.libs.util.helpers.Log;

import java.util.Map;

/**
 * Usage tracking session; every call only logs.
 */
public class PocketShareSession {
	private static final String TAG = "PocketShareSession";

	/** Event groups. */
	public enum Bucket { ENGAGE, FEATURED, SHOP, SOCIAL }

	public PocketShareSession(Context context) {}

	public void open() { Log.d(TAG, "open"); }

	public void close() { Log.d(TAG, "close"); }

	public void upload() { Log.d(TAG, "upload"); }

	public void pageEvent(Bucket bucket, String page) {
		Log.d(TAG, "pageEvent " + bucket + ": " + page);
	}

	public void tagEvent(String tag, String event, String value, Map<String, String> attributes) {
		Log.d(TAG, "tagEvent " + tag + "/" + event + " " + value + " " + attributes);
	}
}
