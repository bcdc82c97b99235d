/*
 * Runs the alert change off the main thread and calls the listener back on the main thread. Only
 * params[0] is read, so execute must be given at least one Bundle.
 */
package com.dorvofen.funimation.android.tasks;

import android.os.AsyncTask;
import android.os.Bundle;

import com.dorvofen.funimation.android.FunimationApplication;

/**
 * Turns the streaming alerts of the shows in the "shownid" int array argument on or off, as the
 * "alert_streaming" argument says (absent: off), then tells the listener, if any.
 */
public class AlertModificationTask extends AsyncTask<Bundle, Void, Boolean> {
	private final RegisterAlertListener mListener;

	public AlertModificationTask(RegisterAlertListener listener) {
		mListener = listener;
	}

	@Override
	protected Boolean doInBackground(Bundle... params) {
		// A missing "shownid" array reaches registerAlerts as null.
		return FunimationApplication.getApi().registerAlerts(params[0].getIntArray("shownid"),
				params[0].getBoolean("alert_streaming", false));
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// The Boolean result is not passed on; the listener only learns that the request ended.
		if (mListener != null) {
			mListener.onComplete();
		}
	}

	/**
	 * Told when the alert request has finished.
	 */
	public interface RegisterAlertListener {
		public void onComplete();
	}
}
