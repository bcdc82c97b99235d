// Stand-in for the vendor's logging helper (com.dorvofen.libs.util.helpers.Log): hands on to android.util.Log.
package com.dorvofen.libs.util.helpers;

/**
 * Logging helper that passes each call on to android.util.Log.
 */
public final class Log {
	/** Whether callers should build their log messages at all. */
	public static boolean IS_LOGGING = true;

	public static int d(String tag, String msg) { return android.util.Log.d(tag, msg); }
	public static int i(String tag, String msg) { return android.util.Log.i(tag, msg); }
	public static int v(String tag, String msg) { return android.util.Log.v(tag, msg); }
	public static int e(String tag, String msg, Throwable tr) { return android.util.Log.e(tag, msg, tr); }
}
