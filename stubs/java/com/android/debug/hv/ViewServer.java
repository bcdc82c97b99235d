// Stand-in for the view hierarchy debugging server (com.android.debug.hv.ViewServer): no server runs.
package com.android.debug.hv;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Debug view server; every call only logs.
 */
public class ViewServer {
	private static final String TAG = "ViewServer";
	private static final ViewServer sServer = new ViewServer();

	/**
	 * Ignores the context and never starts the socket server that the library's get starts on
	 * debuggable builds.
	 */
	public static ViewServer get(Context context) {
		return sServer;
	}

	public void addWindow(Activity activity) { Log.d(TAG, "addWindow " + activity); }

	public void removeWindow(Activity activity) { Log.d(TAG, "removeWindow " + activity); }

	public void setFocusedWindow(Activity activity) { Log.d(TAG, "setFocusedWindow " + activity); }
}
