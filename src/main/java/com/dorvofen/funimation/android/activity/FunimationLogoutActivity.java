/*
 * Logs the current user out off the main thread and then tells the rest of the app. onCreate
 * starts loader 0, whose loadInBackground calls the API logout and returns true. onLoadFinished
 * flips a shared preference flag, sends a sticky user-change broadcast, shows a toast and closes
 * the screen.
 */
package com.dorvofen.funimation.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.widget.Toast;

import com.dorvofen.funimation.android.FunimationApplication;
import com.dorvofen.funimation.android.free.R;
import com.dorvofen.funimation.android.util.FunimationGenericLoader;
import com.dorvofen.libs.util.helpers.Log;

public class FunimationLogoutActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks<Boolean> {
	
	private static final String TAG = "FunimationLogoutActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_funimation_logout);
		
		// initLoader reconnects to an existing loader with the same id after a configuration
		// change, so a rotation does not start a second logout.
		getSupportLoaderManager().initLoader(0, null, this);	
	}
	
	static class LogoutLoader extends FunimationGenericLoader<Boolean> {
		
		public LogoutLoader(Context context) {
			super(context, null);
		}
		
		@Override
		public Boolean loadInBackground() {
			FunimationApplication.getApi().logout();
			// The result is always true, and onLoadFinished does not read it.
			return true;
		}
		
	}

	@Override
	public Loader<Boolean> onCreateLoader(int id, Bundle args) {
		return new LogoutLoader(this);
	}

	@Override
	public void onLoadFinished(Loader<Boolean> loader, Boolean result) {
        Log.d(TAG, "onLoadFinished");

		// Toggle our preference changed boolean to trigger a change reaction in the UI
		//  This preference indicates to interested objects that login has changed, and
		//  refresh qs is likely needed
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// Flipping the value guarantees it differs on every logout; preference-change listeners
		// are only notified when a stored value actually changes.
		boolean oldValue = pref.getBoolean("key_funimation_pref_changed", false);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean("key_funimation_pref_changed", !oldValue);
		edit.commit();

		// Fire off sticky event that the user changed
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(FunimationActivity.ACTION_USER_CHANGE);
		// A sticky broadcast is kept after sending, so receivers that register later still receive
		// the user change; sending one requires the BROADCAST_STICKY permission.
		sendStickyBroadcast(broadcastIntent);
		
		Toast.makeText(getApplicationContext(), R.string.logout_success, Toast.LENGTH_LONG).show();
		
		finish();
	}

	@Override
	public void onLoaderReset(Loader<Boolean> loader) {
	}
}
