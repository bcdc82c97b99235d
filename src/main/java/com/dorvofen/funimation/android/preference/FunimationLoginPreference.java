/*
 * Shows a settings row with the current user's login state and a button that starts either the
 * logout or the login activity. In non-paid builds it also offers an upgrade link that opens the
 * paid app's store page, choosing the Amazon or the default link. Each button click registers the
 * row as a shared-preference listener; when "key_funimation_pref_changed" is next written, it
 * unregisters and calls notifyChanged so getView runs again and picks up the new login state. Each
 * bind also drops the debug settings screen unless the manifest marks the build as development.
 */
package com.dorvofen.funimation.android.preference;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvofen.funimation.android.FunimationApplication;
import com.dorvofen.funimation.android.activity.FunimationActivity;
import com.dorvofen.funimation.android.activity.FunimationLogoutActivity;
import com.dorvofen.funimation.android.activity.LoginActivity;
import com.dorvofen.funimation.android.free.R;
import com.dorvofen.libs.util.helpers.Log;

public class FunimationLoginPreference extends Preference implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener {
	protected static final String TAG = "FunimationLoginPreference";
	private Button mButtonFunimation;
	private TextView mTextViewFunimationUsername;

	public FunimationLoginPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public View getView(View convertView, final ViewGroup parent) {
		// The upgrade link is set when inflating; the button text and username on every bind, so a
		// notifyChanged rebind refreshes them after a login change.
		if(convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(R.layout.preference_funimation_login, parent, false);
			LinearLayout funimationUpgrade = (LinearLayout) convertView.findViewById(R.id.upgrade);
			mButtonFunimation = (Button) convertView.findViewById(R.id.buttonFunimationLogin);
			mTextViewFunimationUsername = (TextView) convertView.findViewById(R.id.textViewFunimationUsername);

			mButtonFunimation.setOnClickListener(this);
			// Paid builds hide the upgrade row completely, so it gets no click handler.
			if(FunimationApplication.isPaidApp()){
				funimationUpgrade.setVisibility(View.GONE);
			} else {
				funimationUpgrade.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent myIntent = new Intent(Intent.ACTION_VIEW);

						String marketName = "Android";

						// The store choice is made at click time, and marketName only feeds the
						// error toast.
						if(FunimationActivity.isAmazonProduct(parent.getContext())) {
							// Set AMAZON url.
							marketName = "Amazon";
							myIntent.setData(Uri.parse(getContext().getString(R.string.paid_market_link_amazon)));
						} else {
							// Default to GOOGLE url.
							myIntent.setData(Uri.parse(getContext().getString(R.string.paid_market_link)));
						}

						try 
						{
							getContext().startActivity(myIntent);
						}
						catch (ActivityNotFoundException e) 
						{
							// Without an app that can open the store link, the user gets a toast
							// naming the chosen market instead of a crash.
							Toast.makeText(getContext(), "The " + marketName + " Market is not installed.", Toast.LENGTH_LONG).show();
						}
					}
				});
			}

		}

		// An anonymous user sees only the login button; a logged-in user sees their name and a
		// logout button.
		if(!FunimationApplication.getApi().getUser().isAnonymous()){
			mTextViewFunimationUsername.setText(FunimationApplication.getApi().getUser().getName());
			mTextViewFunimationUsername.setVisibility(View.VISIBLE);
			mButtonFunimation.setText(R.string.button_logout);
		} else {
			mTextViewFunimationUsername.setVisibility(View.GONE);
			mButtonFunimation.setText(getContext().getString(R.string.button_login));
		}
		
		// Remove developer settings if this is not a development build.
		try {
			// The release type comes from the application's manifest meta-data and is compared
			// ignoring case.
			ApplicationInfo ai = getContext().getPackageManager().getApplicationInfo(getContext().getPackageName(), PackageManager.GET_META_DATA);
			if(!ai.metaData.getString("com.dorvofen.phuncore.DORVOFEN_RELEASE_TYPE").equalsIgnoreCase("development")){
				PreferenceScreen corePrefs = (PreferenceScreen) getPreferenceManager().findPreference("core_preferences");
				PreferenceScreen debugPrefs = (PreferenceScreen) corePrefs.findPreference("debug_preferences");
				// This runs on every bind, so the null check lets later binds skip removing a
				// screen that is already gone.
				if(debugPrefs != null){
					corePrefs.removePreference(debugPrefs);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return convertView;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
		Log.d(TAG,"onSharedPreferenceChanged " + key);
		// Only the shared flag key triggers a refresh; unregistering first makes each click
		// produce at most one rebind.
		if(key.equals("key_funimation_pref_changed")){
			pref.unregisterOnSharedPreferenceChangeListener(this);
			notifyChanged();
		}
	}

	@Override
	public void onClick(View v) {
		Activity activity = (Activity) getContext();
		// Registering before the activity starts means the listener is already in place when the
		// login or logout flow writes the flag key.
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		
		// If logged in -- logout
		if(!FunimationApplication.getApi().getUser().isAnonymous()){
			activity.startActivity(new Intent(activity, FunimationLogoutActivity.class));
		}
		// If not logged in -- login
		else {
			activity.startActivity(new Intent(activity, LoginActivity.class));
		}
	}

}
