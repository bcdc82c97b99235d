/*
 * Sends the unsubscribe request off the main thread and reports back on the main thread once it is
 * done. Only the first Bundle given to execute is read.
 */
package com.dorvofen.funimation.android.tasks;

import android.os.AsyncTask;
import android.os.Bundle;

import com.dorvofen.funimation.android.FunimationApplication;

/**
 * Removes the shows in the "shownid" int array argument from the user's shows, then tells the
 * listener (whatever the outcome, so it can close its progress dialog).
 */
public class UnsubscribeTask extends AsyncTask<Bundle, Void, Boolean> {
	private final UnSubscribeListener mListener;

	public UnsubscribeTask(UnSubscribeListener listener) {
		mListener = listener;
	}

	@Override
	protected Boolean doInBackground(Bundle... params) {
		// The server call's Boolean becomes the task result.
		return FunimationApplication.getApi().unsubscribeFromShows(params[0].getIntArray("shownid"));
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// Called whether the result is true or false; a null listener is allowed.
		if (mListener != null) {
			mListener.onUnsubscribed();
		}
	}

	/**
	 * Told when the unsubscribe request has finished.
	 */
	public interface UnSubscribeListener {
		public void onUnsubscribed();
	}
}
