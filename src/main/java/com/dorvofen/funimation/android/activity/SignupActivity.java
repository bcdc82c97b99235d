/*
 * Hosts a SignupFragment and, as the DatePickerDialog listener, forwards each chosen date to that
 * fragment's setDate.
 */
package com.dorvofen.funimation.android.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.widget.DatePicker;

import com.actionbarsherlock.view.Menu;
import com.dorvofen.funimation.android.fragments.SignupFragment;
import com.dorvofen.funimation.android.free.R;

public class SignupActivity extends FunimationActivity implements
		DatePickerDialog.OnDateSetListener {
	
	private static final String SIGNUP_FRAGMENT_TAG = "signup_fragment";
	
	private SignupFragment mSignupFragment;

	protected int mYear;
	protected int mMonth;
	protected int mDay;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup);
		getSupportActionBar().setTitle(R.string.actionbar_title_sign_up);
		// Only a fresh start adds the fragment; after recreation the restored one is found by tag,
		// so one instance exists.
		if (savedInstanceState == null) {
			mSignupFragment = new SignupFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_placeholder, mSignupFragment, SIGNUP_FRAGMENT_TAG).commit();
		} else {
			mSignupFragment = (SignupFragment) getSupportFragmentManager().findFragmentByTag(SIGNUP_FRAGMENT_TAG);
		}
	}


	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// Relies on mSignupFragment having been set in onCreate.
		mSignupFragment.setDate(year, monthOfYear, dayOfMonth);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps this activity from showing an options menu.
		return false;
	}
}
