// Stand-in for the vendor's splash screen base (com.dorvofen.stash.splash.DorvofenSplashActivity).
package com.dorvofen.stash.splash;

import android.app.Activity;
import android.content.Intent;

/**
 * Splash screen base: once resumed it moves on to getTargetActivity() and closes itself.
 */
public abstract class DorvofenSplashActivity extends Activity {
	/** The activity started after the splash screen. */
	protected abstract Class<? extends Activity> getTargetActivity();

	@Override
	protected void onResume() {
		super.onResume();
		startTransitionAwayFromSplash();
	}

	/** Starts the target activity and finishes the splash. */
	protected void startTransitionAwayFromSplash() {
		startActivity(new Intent(this, getTargetActivity()));
		finish();
	}
}
