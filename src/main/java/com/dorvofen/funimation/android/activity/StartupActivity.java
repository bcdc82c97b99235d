/*
 * Decides the first screen at launch. onCreate may send the user to WeveMovedActivity when the
 * countdown has run out, and renews the C2DM push registration when the configured role email
 * differs from the stored one. It then binds the views and starts loader 0. StartupTaskLoader
 * looks up the device's country on a background thread, starts the API session and may migrate
 * streaming alerts, posting to mMigrationHandler so a toast appears on the main thread.
 * onLoadFinished then shows the login/skip actions to an anonymous user, opens
 * FeaturedImagesActivity for a signed-in user, or shows the error views on failure.
 */
package com.dorvofen.funimation.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.c2dm.C2DMessaging;
import com.dorvofen.analytics.PwAnalyticsModule;
import com.dorvofen.funimation.android.Config;
import com.dorvofen.funimation.android.FunimationApplication;
import com.dorvofen.funimation.android.api.FunimationAPI;
import com.dorvofen.funimation.android.free.R;
import com.dorvofen.funimation.android.views.RetireCountdownView;
import com.dorvofen.libs.util.helpers.Log;
import com.dorvofen.pocketshare.PocketShareSession;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Entry point for the application.
 * Registers for push and starts the API session. Anonymous users
 * are offered login or skip; signed-in users go straight to
 * FeaturedImagesActivity. If the session fails, an error is shown.
 *
 */
public class StartupActivity extends FragmentActivity implements View.OnClickListener,
		LoaderManager.LoaderCallbacks<Boolean> {
			
	private Button mButtonLogin;
	private Button mButtonSkip;
	private LinearLayout mLinearLayoutActions;
	private LinearLayout mLinearLayoutBottom;
	private ImageView mImageViewStartup;
	private ProgressBar mProgress;
	private TextView mTextViewError;
	private ImageView mImageViewError;
	
    private String TAG = "StartupActivity";
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
		
		// A countdown of zero or fewer days opens WeveMovedActivity and finishes this one.
		// finish() only schedules the close, so the setup below still runs in this case.
		if (RetireCountdownView.daysLeft() <= 0) {
			Intent i = new Intent(this, WeveMovedActivity.class);
			startActivity(i);
			finish();
 		}
		
		setContentView(R.layout.activity_startup);
		
		// Check for necessary registrations here; push
		FunimationApplication app = (FunimationApplication) getApplication();
		
		try {
			Log.d(TAG, "roleEmail: " + FunimationApplication.getPushEmail());
			Log.d(TAG, "configRoleEmail: " + app.getConfigurationRoleEmail());
			// A stored push email that differs from the configured one, compared ignoring case,
			// clears the saved token. The null-token check below then registers again under the
			// new email. A null stored email skips this block.
			if (FunimationApplication.getPushEmail() != null && !FunimationApplication.getPushEmail().equalsIgnoreCase(app.getConfigurationRoleEmail())) {
				// Push role email has changed
				Log.d(TAG, "C2DM Role Email has been updated from " + FunimationApplication.getPushEmail() + " to " + app.getConfigurationRoleEmail());
				FunimationApplication.setPushToken(null);
				// The sender ID is switched to the new role email before the registration below
				// uses the configuration again.
				Config.C2DM_SENDER_ID = app.getConfigurationRoleEmail();
			}
		} catch (FunimationApplication.PRAISEConfigurationException e1) {
			e1.printStackTrace();
		}
		
		// Registration is attempted only when no token is stored. A false result from register is
		// only logged, and startup continues either way.
		if (FunimationApplication.getPushToken() == null) {
			Log.d(TAG, "Attempting to register for a new token...");
			try {
	            boolean didAttempt = C2DMessaging.register(this, app.getConfigurationRoleEmail());
	            if (!didAttempt) {
	            	Log.d(TAG, "attempt failed");
	            }
			} catch (FunimationApplication.PRAISEConfigurationException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "Existing registration token: " + FunimationApplication.getPushToken());
			Log.d(TAG, "Device ID: " + app.getDeviceID());
		}
		
		mButtonLogin = (Button) findViewById(R.id.buttonLogin);
		mButtonSkip = (Button) findViewById(R.id.buttonSkip);
		mLinearLayoutActions = (LinearLayout) findViewById(R.id.linearLayoutActions);
		mProgress = (ProgressBar) findViewById(R.id.progressBarStartup);
		mTextViewError = (TextView) findViewById(R.id.textViewStartupError);
		mLinearLayoutBottom = (LinearLayout) findViewById(R.id.linearLayoutBottom);
		mImageViewError = (ImageView) findViewById(R.id.imageViewError);
		mImageViewStartup = (ImageView) findViewById(R.id.imageViewStartup);
		
		mButtonLogin.setOnClickListener(this);
		mButtonSkip.setOnClickListener(this);
		
		// Loader id 0 is started with null args. Its Boolean result is delivered to onLoadFinished
		// on the main thread.
		getSupportLoaderManager().initLoader(0, null, this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		((FunimationApplication)getApplication()).reregisterPRAISEConfigManager();
	}
	
 	@Override
 	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
 		Log.i(TAG, "onActivityResult: " + requestCode);
 		// Request code 0 comes from the login button, and code 1 is handled the same way. Only
 		// RESULT_OK opens the main screen; any other result leaves the login/skip actions on
 		// screen.
 		switch(requestCode) {
 		case 0:
 			if (resultCode == RESULT_OK)
 				startMainApplication();
 			break;
 		case 1:
 			if (resultCode == RESULT_OK)
 				startMainApplication();
 			break;
 		}
 	}

	@Override
	public void onClick(View view) {
		// The skip button and any other view id fall through to the default branch, which records
		// a skip event and opens the main screen.
		switch(view.getId()) {
		case R.id.buttonLogin: {
			((FunimationApplication)getApplication()).getPocketShareSession().pageEvent(PocketShareSession.Bucket.ENGAGE, "FUNimation Login");
			PwAnalyticsModule.addEvent(this, this.getString(R.string.analytics_bucket_engage_me), "FUNimation Login");
			Intent i = new Intent(StartupActivity.this, LoginActivity.class);
			// Request code 0 is matched by case 0 in onActivityResult.
			startActivityForResult(i, 0);
		} break;
		case R.id.buttonSkip:
		default:
			((FunimationApplication)getApplication()).getPocketShareSession().pageEvent(PocketShareSession.Bucket.ENGAGE, "Skipped Login");
			PwAnalyticsModule.addEvent(this, this.getString(R.string.analytics_bucket_engage_me), "Skipped Login");
			startMainApplication();
			break;	
		}
	}

	@Override
	public StartupTaskLoader onCreateLoader(int id, Bundle args) {
		Log.d(TAG, "onCreateLoader " + id);
		// This is called when a new Loader needs to be created.
		return new StartupTaskLoader(this, args);
 	}

	@Override
	public void onLoadFinished(Loader<Boolean> loader, Boolean success) {
		Log.i(TAG, "onLoadFinished");
		// The progress bar is hidden for both outcomes before the branch decides what replaces it.
		mProgress.setVisibility(View.INVISIBLE);

		if (success){
			// Only an anonymous user stays on this screen. A signed-in user skips the login/skip
			// choice entirely.
			if (FunimationAPI.getInstance(getApplicationContext()).getUser().isAnonymous()) {
				((FunimationApplication)getApplication()).getPocketShareSession().pageEvent(PocketShareSession.Bucket.ENGAGE, FunimationApplication.getDeviceType());
				
				HashMap<String,String> params = new HashMap<String, String>();
				params.put(this.getString(R.string.analytics_device_type), FunimationApplication.getDeviceType());
				
				showActions();
				
				// Show message if user was logged out
				if (FunimationAPI.getInstance(getApplicationContext()).getUser().getSessionMessage().contains("You have been automatically logged out")) {
					mTextViewError.setText("You have been automatically logged out because you logged in from another location.");
					mTextViewError.setVisibility(View.VISIBLE);
				}
			
			} else {
				startMainApplication();
			}
		}else {
			// We failed to at some point, probably due to no network
			mTextViewError.setVisibility(View.VISIBLE);
			// On failure, the startup image is replaced by the error image, and GONE also frees
			// its layout space; the bottom bar turns black.
			mImageViewError.setVisibility(View.VISIBLE);
			mImageViewStartup.setVisibility(View.GONE);
			
			mLinearLayoutBottom.setBackgroundColor(Color.BLACK);
		} 
	}
	
	/**
	 * Makes the action panel visible, then slides it from 100 pixels below its place up to its
	 * final position over 200 ms with an accelerating curve.
	 */
	private void showActions() {
		mLinearLayoutActions.setVisibility(View.VISIBLE);
		
		Log.d(TAG, "height: " + mLinearLayoutActions.getHeight() + " " + mLinearLayoutActions.getMeasuredHeight());
		
		AnimationSet drawer_anim_set = new AnimationSet(true);
		TranslateAnimation drawer_anim = new TranslateAnimation(0, 0,(float)100, 0);
		
		drawer_anim_set.addAnimation(drawer_anim);
		
		
		drawer_anim_set.setDuration(200);
		
		
		AccelerateInterpolator interpolator = new AccelerateInterpolator(1.0f);
		drawer_anim_set.setInterpolator(interpolator);
		
		mLinearLayoutActions.startAnimation(drawer_anim_set);
		
		Log.d(TAG, "showActions");
	}
	
	/**
	 * CLEAR_TOP closes any activities above an existing FeaturedImagesActivity in the task.
	 * finish() removes this screen so back does not return to it.
	 */
	private void startMainApplication() {
		Log.i(TAG, "startMainApplication");
		Intent i = new Intent(this, FeaturedImagesActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}
     
	  /**
     * A Loader that starts the API session and, if needed, migrates
     * streaming alerts for subscribed users.
     */
	static class StartupTaskLoader extends AsyncTaskLoader<Boolean> {
	    private static final String TAG = "StartupTaskLoader";
	    
	    private Bundle mArguments;
	    /**
	     * Must be a StartupActivity, because loadInBackground casts it to reach getCountryCode and
	     * mMigrationHandler.
	     */
	    private Context mContext;
	    public StartupTaskLoader(Context context, Bundle args) {
	        super(context);

	        mArguments = args;
	        mContext = context;
	    }

	    /**
	     * Called in a background thread; returns whether the session
	     * was started successfully.
	     */
	    @Override 
	    public Boolean loadInBackground() {
	        Log.i(TAG, "loadInBackground");
	        // The country lookup blocks on the network, so it runs here, off the main thread, and
	        // any code found is set before startSession begins.
	        ((StartupActivity)mContext).getCountryCode();
	        
	        // The session result is the loader's result. Migration runs only when the session
	        // started, the API asks for migration, the user is subscribed and My Shows is not
	        // empty.
	        boolean sessionSuccess = FunimationApplication.getApi().startSession();
	        if (sessionSuccess && FunimationApplication.getApi().shouldMigrateUserStreamingAlerts()) {
	        	if (FunimationApplication.getApi().getUser().isSubscribed()) {
	        		if (!FunimationApplication.getApi().getMyShows().isEmpty()) {
	        			Log.d(TAG, "Start migrating free streaming alerts to subscription alerts.");
	        			((StartupActivity)mContext).mMigrationHandler.sendEmptyMessage(0);
	        			FunimationApplication.getApi().migrateFreeStreamingAlertsToSubStreamingAlerts();
	        		}
	        	}
	        	
	        }
	        return sessionSuccess;
	    }

	    /**
     * Handles a request to start the Loader.
     */
    @Override 
    protected void onStartLoading() {
        Log.v(TAG, "Starting Loader");
        // forceLoad runs loadInBackground every time loading starts; no earlier result is checked
        // or reused.
        forceLoad();
    }

	}
	
	@Override
	public void onLoaderReset(Loader<Boolean> loader) {
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there.
	 * Message code 0 shows the upgrade toast; other codes are ignored.
	 */
	public Handler mMigrationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0) {
				Toast.makeText(StartupActivity.this, R.string.performing_an_upgrade, Toast.LENGTH_SHORT).show();
			}
			
		}
	};
	
	//Finds the user's country and passes it to the API
	private void getCountryCode() {

		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		Location l = null;

        // The true argument limits the list to enabled providers. With none enabled, the loop
        // below does not run and no country is set.
        List<String> providers = lm.getProviders(true);

		/* Loop over the providers backwards, and stop at the first known location */
		for (int i=providers.size()-1; i>=0; i--) {
		        // Walking from the last provider to the first, the first non-null last-known fix
		        // is used. If every provider returns null, l stays null.
		        l = lm.getLastKnownLocation(providers.get(i));
		        if (l != null) break;
		}

		double[] gps = new double[2];
		if (l != null) {
		        gps[0] = l.getLatitude();
		        gps[1] = l.getLongitude();
		        
		        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
		           
		        // A latitude or longitude of exactly 0.0 ends the method with no country set.
		        if (gps[0]==0.0 || gps[1]==0.0) return;
		         
		        List<Address> addresses =  null;
		        
		        try {
					 // Asks for at most one address. An IOException is printed and leaves
					 // addresses null, so the API's country code is not touched.
					 addresses = geocoder.getFromLocation(gps[0], gps[1], 1);
				   } catch (IOException e) {
					e.printStackTrace();
				   }
		        
		        if (addresses != null && addresses.size() > 0) {
		        	String country  = addresses.get(0).getCountryCode();
		        	FunimationApplication.getApi().setCountryCode(country);
		        }
		}
    }

}
