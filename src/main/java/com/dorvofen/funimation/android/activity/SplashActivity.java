/*
 * Splash screen that holds its transition until remote config loads: onResume registers with
 * ConfigManager using this activity as listener, and calls to this class's
 * startTransitionAwayFromSplash do nothing. configDidFinishLoading re-registers the application's
 * config manager, then runs the base transition to FunimationVideoSplashActivity. configLoadFailed
 * shows a no-connection dialog whose button finishes the activity.
 */
package com.dorvofen.funimation.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.WindowManager;

import com.dorvofen.funimation.android.FunimationApplication;
import com.dorvofen.funimation.android.free.R;
import com.dorvofen.libs.util.helpers.Log;
import com.dorvofen.phuncore.configmanager.ConfigManager;
import com.dorvofen.phuncore.configmanager.ConfigManagerListener;
import com.dorvofen.stash.splash.DorvofenSplashActivity;

public class SplashActivity extends DorvofenSplashActivity implements ConfigManagerListener {
	private static final String TAG = null;
	
	/**
	 * Choose where to send the user after they view the splash screen.
	 * 
	 * @return the activity started after the splash screen
	 */
	@Override
	protected Class<FunimationVideoSplashActivity> getTargetActivity() {
		// Target of the base transition that configDidFinishLoading triggers.
		return FunimationVideoSplashActivity.class;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    // Registered in onResume rather than onCreate, so it repeats each time the splash returns
	    // to the foreground.
	    ConfigManager.register(this, FunimationApplication.getPRAISEKey(),true);
	}
	
	// The transition is started only once the config has finished loading
	@Override
	protected void startTransitionAwayFromSplash() {
	}
	
	@Override
	public void configDidFinishLoading(boolean updateAvailable) {
        Log.d(TAG, "configDidFinishLoading");
        ((FunimationApplication) this.getApplication()).reregisterPRAISEConfigManager();
        // Calls the base implementation directly, bypassing the empty override in this class.
        super.startTransitionAwayFromSplash();
    }
	
	@Override
	public void configLoadFailed() {
		Log.d(TAG, "configLoadFailed");
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.oops_no_connection)
                .setMessage(R.string.no_connection_message)
                .setPositiveButton(R.string.no_connection_button,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Closing the splash is the only way out offered after a failed
                                // config load.
                                finish();
                            }
                        }
                );
		// Showing a dialog for an activity whose window is gone throws BadTokenException; it is
		// caught so the failure ends quietly with no dialog.
		try
        {
            builder.setIcon(R.drawable.fun_icon_no_network);
            builder.create().show();
        }
        catch(WindowManager.BadTokenException e) {}
	}
}
