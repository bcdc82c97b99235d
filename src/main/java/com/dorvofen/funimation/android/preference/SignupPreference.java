/*
 * Shows the profile links (my shows, my videos, my alerts) only to a logged-in user, and each link
 * opens its own settings activity. getView inflates the layout once, keeps the link views in
 * fields, and resets visibility and click handlers on each bind. onSharedPreferenceChanged rebinds
 * the row through notifyChanged when "key_funimation_pref_changed" is written, and unregisters
 * itself so it reacts only once per registration.
 */
package com.dorvofen.funimation.android.preference;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvofen.funimation.android.FunimationApplication;
import com.dorvofen.funimation.android.activity.SettingsMyAlertsActivity;
import com.dorvofen.funimation.android.activity.SettingsMyShowsActivity;
import com.dorvofen.funimation.android.activity.SettingsMyVideosActivity;
import com.dorvofen.funimation.android.free.R;

public class SignupPreference extends Preference implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener {
	private Button mButtonSignup;
	private LinearLayout mLayoutSignup;
	private LinearLayout mLayoutMyProfile;
	private TextView mTextViewMyShows;
	private TextView mTextViewMyVideos;
	private TextView mTextViewMyAlerts;

	public SignupPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public View getView(View convertView, ViewGroup parent) {
		// The login state is read on every bind, so a rebind after a login change shows or hides
		// the profile links. Anonymous users never get the links or their click handlers.
		if(convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(R.layout.preference_signup, parent, false);
			
			mLayoutMyProfile = (LinearLayout) convertView.findViewById(R.id.layoutMyProfile);
			
			mTextViewMyShows = (TextView) convertView.findViewById(R.id.textViewMyShows);
			mTextViewMyVideos = (TextView) convertView.findViewById(R.id.textViewMyVideos);
			mTextViewMyAlerts = (TextView) convertView.findViewById(R.id.textViewMyAlerts);
		}
			
		// The same object handles all three clicks and tells them apart by view ID in onClick.
		if(!FunimationApplication.getApi().getUser().isAnonymous()){
			mTextViewMyShows.setOnClickListener(this);
			mTextViewMyVideos.setOnClickListener(this);
			mTextViewMyAlerts.setOnClickListener(this);
			mLayoutMyProfile.setVisibility(View.VISIBLE);
		} else {
			mLayoutMyProfile.setVisibility(View.GONE);
		}
		
		
		
		return convertView;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
		// Unregistering before notifyChanged means a later write of the key does not trigger
		// another rebind unless the listener is registered again.
		if(key.equals("key_funimation_pref_changed")){
			pref.unregisterOnSharedPreferenceChangeListener(this);
			notifyChanged();
		}
	}

	@Override
	public void onClick(View v) {
		// The cast expects the preference to be hosted in an Activity, because the settings
		// screens are started from it.
		Activity activity = (Activity) getContext();
		// Clicks on a view whose ID is not one of the three links do nothing.
		switch(v.getId()){
			case R.id.textViewMyAlerts:
				activity.startActivity(new Intent(activity, SettingsMyAlertsActivity.class));
				break;
			case R.id.textViewMyVideos:
				activity.startActivity(new Intent(activity, SettingsMyVideosActivity.class));
				break;
			case R.id.textViewMyShows:
				activity.startActivity(new Intent(activity, SettingsMyShowsActivity.class));
				break;
		}
		
	}
}
