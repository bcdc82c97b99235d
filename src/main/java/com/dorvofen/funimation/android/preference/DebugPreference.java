/*
 * Shows a settings row with diagnostic values: the push token, the user's roles, the push server,
 * role emails and whether the device seems to support HLS. getView inflates the layout once, keeps
 * the child views in fields, and refills them on every bind from the application object and the
 * core shared preferences. Two toggles write straight back to those preferences through
 * onCheckedChanged, which serves as the listener for both. The field references come from the
 * first inflated view, so later binds expect that same view to be passed back in.
 */
package com.dorvofen.funimation.android.preference;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dorvofen.funimation.android.FunimationApplication;
import com.dorvofen.funimation.android.free.R;
import com.dorvofen.funimation.android.models.FunimationUser;

public class DebugPreference extends Preference implements CompoundButton.OnCheckedChangeListener {
	private TextView mTextViewPushToken;
	private TextView mTextViewUserRole;
	private TextView mTextViewPushServer;
	private TextView mTextViewRoleEmail;
	private TextView mTextViewPraiseConfigRoleEmail;
	private ToggleButton mToggleButtonFirstRunMode;
	private ToggleButton mToggleButtonHLSEnabled;
	private TextView mTextViewHLSSupported;

	public DebugPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public View getView(View convertView, ViewGroup parent) {
		// Lookups run only when a new view is inflated; a reused view keeps the fields that were
		// set the first time.
		if(convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(R.layout.preference_debug, parent, false);
			mTextViewPushToken = (TextView) convertView.findViewById(R.id.textViewPushToken);
			mTextViewUserRole = (TextView) convertView.findViewById(R.id.textViewUserRole);
			mTextViewPushServer = (TextView) convertView.findViewById(R.id.textViewPushServer);
			mTextViewRoleEmail = (TextView) convertView.findViewById(R.id.textViewRoleEmail);
			mTextViewPraiseConfigRoleEmail = (TextView) convertView.findViewById(R.id.textViewPraiseConfigRoleEmail);
			mToggleButtonFirstRunMode = (ToggleButton) convertView.findViewById(R.id.toggleButtonFirstRunMode);
			mToggleButtonHLSEnabled = (ToggleButton) convertView.findViewById(R.id.toggleButtonHLS);
			mTextViewHLSSupported = (TextView) convertView.findViewById(R.id.textViewHLSSupported);
		}
		
		// The token is read once per bind and captured by the click handler, so sharing sends the
		// value that was shown on screen.
		final String pushToken = FunimationApplication.getPushToken();
		mTextViewPushToken.setText(pushToken);
		mTextViewPushToken.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicking the token opens a plain-text share chooser; the cast below expects the
				// preference to live in an Activity context.
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, pushToken);
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, "My FUNimation push token");
				((Activity)getContext()).startActivity(Intent.createChooser(shareIntent, "Share Push Token"));
			}
		});
		
		
		FunimationUser user = FunimationApplication.getApi().getUser();
		// Each role is appended with a leading separator, so the roles "a" and "b" become ", a,
		// b", and a user with no roles gets an empty line.
		String roles = "";
		for(String role : user.getRoles()) {
			roles += ", " + role;
		}
		mTextViewUserRole.setText(roles);
		mTextViewPushServer.setText(FunimationApplication.PUSH_API_URL);
		mTextViewRoleEmail.setText(FunimationApplication.getPushEmail());
		try {
			mTextViewPraiseConfigRoleEmail.setText(((FunimationApplication) getContext().getApplicationContext()).getConfigurationRoleEmail());
		} catch (FunimationApplication.PRAISEConfigurationException e) {
			mTextViewPraiseConfigRoleEmail.setText("Not found.");
			e.printStackTrace();
		}
		
		boolean isFirstRunMode = FunimationApplication.getInstance().getCorePrefs().getBoolean("first_run", true);
		// Both keys default to true when absent, so a fresh install shows first-run mode on and
		// the HLS toggle off.
		boolean isHLSDisabled = FunimationApplication.getInstance().getCorePrefs().getBoolean("hls_disable", true);
		mToggleButtonFirstRunMode.setChecked(isFirstRunMode);
		mToggleButtonHLSEnabled.setChecked(!isHLSDisabled);
		// On the first bind the listeners are attached after setChecked, so setting the starting
		// states is not written back to the preferences.
		mToggleButtonFirstRunMode.setOnCheckedChangeListener(this);
		mToggleButtonHLSEnabled.setOnCheckedChangeListener(this);
		if(FunimationApplication.doesDeviceSupportHLS()){
			mTextViewHLSSupported.setText("(Device seems to support HLS.)");
		} else {
			mTextViewHLSSupported.setText("(Device DOES NOT seems to support HLS.)");
		}
		
		return convertView;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Writes are synchronous commits keyed by toggle ID; any other ID is ignored.
		switch(buttonView.getId()){
			case R.id.toggleButtonFirstRunMode:
				FunimationApplication.getInstance().getCorePrefs().edit().putBoolean("first_run", isChecked).commit();
				break;
			case R.id.toggleButtonHLS:
				// The toggle means "enabled" while the stored key means "disabled", so the value
				// is inverted in both directions.
				FunimationApplication.getInstance().getCorePrefs().edit().putBoolean("hls_disable", !isChecked).commit();
				break;
		}
		
	}
}
