package com.dorvofen.funimation.android.activity;

import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.dorvofen.funimation.android.fragments.LoginFragment;
import com.dorvofen.funimation.android.free.R;

/**
 * Login screen around LoginFragment, which finishes it with RESULT_OK once the user is logged in.
 */
public class LoginActivity extends FunimationActivity {
	private static final String LOGIN_FRAGMENT_TAG = "login_fragment";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The sign-up screen's layout: a lone fragment placeholder.
		setContentView(R.layout.activity_signup);
		getSupportActionBar().setTitle(R.string.button_login);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_placeholder, new LoginFragment(), LOGIN_FRAGMENT_TAG).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No options menu, so the login screen offers no second way to log in.
		return false;
	}
}
