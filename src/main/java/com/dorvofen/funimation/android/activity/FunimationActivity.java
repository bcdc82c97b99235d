/*
 * Base activity for the app's screens. When a subclass calls either setContentView overload,
 * init() loads fonts and preferences. It then wires the menu: a tablet side menu
 * (NinjaMenuFragment) if the layout has the tablet menu placeholder, or otherwise a handset
 * sliding drawer hosting NavigationDrawerFragment. Finally it shows a no-connection dialog when
 * offline. Back, home and search handling all branch on isTablet(), which only checks the layout
 * for that placeholder view. Lifecycle callbacks open, close and upload the application-wide share
 * session, start and stop the core session, re-register the config manager and, in the free build,
 * add an ad fragment.
 */
package com.dorvofen.funimation.android.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.android.debug.hv.ViewServer;
import com.dorvofen.core.PwCoreSession;
import com.dorvofen.funimation.android.FunimationApplication;
import com.dorvofen.funimation.android.api.FunimationAPI;
import com.dorvofen.funimation.android.fragments.AlertDialogFragment;
import com.dorvofen.funimation.android.fragments.LoginFragment;
import com.dorvofen.funimation.android.fragments.NavigationDrawerFragment;
import com.dorvofen.funimation.android.fragments.NinjaMenuFragment;
import com.dorvofen.funimation.android.fragments.PhunAdFragment;
import com.dorvofen.funimation.android.free.R;
import com.dorvofen.funimation.android.views.RetireCountdownView;
import com.dorvofen.funimation.android.views.SlidingPanel;
import com.dorvofen.libs.util.helpers.Log;
import com.dorvofen.phuncore.configmanager.ConfigManager;
import com.dorvofen.phunpromo.CrossPromoConfig;
import com.dorvofen.phunpromo.CrossPromoIntent;
import com.dorvofen.pocketshare.PocketShareSession;

public class FunimationActivity extends SherlockFragmentActivity
{
	/**
	 * Intent extra keys and broadcast action names shared between activities;
	 * FunimationLogoutActivity sends ACTION_USER_CHANGE as a sticky broadcast after a logout.
	 */
	public final static String
			EXTRA_EPISODE_MODE_STREAMING = "emodes",
			EXTRA_NID = "nid",
			EXTRA_TITLE = "title",
			EXTRA_VIDEO_META = "video_meta",
			EXTRA_META = "meta",
			EXTRA_URL = "url",

			ACTION_SHOW_FILTER_CHANGE = "show_filter_change",
			ACTION_MY_SHOWS_CHANGED = "myshows_change",
			ACTION_USER_CHANGE = "user_change",
			ACTION_VIDEO_FAVORITE_CHANGE = "video_favorite_change",
			ARGS_SEARCH_QUERY = "search_query";
	
	protected static final String TAG = "FunimationActivity";

	/**
	 * Fragment-manager tags; looking fragments up by these tags lets init(), checkPhunAds() and
	 * showLoginDialog() reuse or remove fragments that survived recreation instead of stacking
	 * duplicates.
	 */
	private static final String
			TAG_LOGIN = "LoginFragment",
			TAG_NAVIGATION_DRAWER_FRAG = "navigation_drawer",
			TAG_NINJA_MENU_FRAG = "ninja",
			TAG_PRAISE_AD = "praise_ad";

	private static final String DIALOG_NO_NETWORK_TAG = "dialog_no_network";
	
	/**
	 * These font fields and mSharedPrefs are only assigned in init(), so their getters return null
	 * until a setContentView overload has run.
	 */
	private Typeface mTitleFont;
	private Typeface mContentFont;
	private Typeface mLabelFontBold;
	private Typeface mTabletTitleFont;
	private SharedPreferences mSharedPrefs;
	
	private SlidingPanel slidingDrawer;
	private View slideHandleView;
	private LinearLayout slideContentView;
	/**
	 * Set on the first handle tap; the first-run delayed close checks it so it never collapses a
	 * drawer the user has already handled.
	 */
	private boolean mUserTouchedDrawerFirstTime = false;
	/**
	 * Assigned only when the layout has the tablet menu placeholder; on handset layouts it stays
	 * null, and toggleMenu() treats that null as the handset case.
	 */
	private NinjaMenuFragment mNinjaMenuFragment;
	

	private RetireCountdownView retireView;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Hierarchy-viewer registration happens only in non-production builds; onDestroy removes
		// the window under the same condition.
		if (!((FunimationApplication) getApplicationContext()).isProductionRelease() )
		{
			ViewServer.get(this).addWindow(this);
		}
		
        Log.d(TAG, "onCreate");

		initPraiseConfigManager();

		getPocketShareSession().open();

		// findViewById only finds the countdown if content was already set at this point; init()
		// repeats the lookup after each setContentView so the view still becomes visible in the
		// paid build.
		retireView = (RetireCountdownView) findViewById(R.id.retire_countdown);
		if (FunimationApplication.isPaidApp() && retireView != null)
			retireView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBackPressed() {
		// && binds tighter than ||, so this reads as (handset and drawer closed) or (tablet and
		// menu closed); only then does Back leave the screen, otherwise the open drawer or menu is
		// closed first.
		if (!isTablet() && isDrawerClosed() || isTablet() && !mNinjaMenuFragment.isOpen()) {
			super.onBackPressed();
		} else if (!isTablet()) {
			toggleSlidingDrawer(DRAWER_DEFAULT_ANIMATION_DURATION);
		} else {
			mNinjaMenuFragment.closeImmediately();
		}
	}

	protected void initPraiseConfigManager()
	{
        Log.d(TAG, "initPraiseConfigManager");

		// Called from both onCreate and onResume, so a null config-manager singleton is
		// re-registered before this screen uses it again.
		if (ConfigManager.getConfigManager() == null) {
			Log.d(TAG, "Config manager is lost!  Reregistering...");
			((FunimationApplication) getApplication()).reregisterPRAISEConfigManager();
		}
	}

	@Override
	public void setContentView(View view) {
		// init() must run after the layout is in place because every lookup in it uses
		// findViewById on the new content.
		super.setContentView(view);
		init();
	}

	@Override
	public void setContentView(int layoutResId) {
		super.setContentView(layoutResId);
		init();
	}
	
	@Override
	protected void onResume()
	{
		Log.i(TAG, "onResume");
		super.onResume();
		if (!((FunimationApplication) getApplicationContext()).isProductionRelease() )
			ViewServer.get(this).setFocusedWindow(this);
		
		initPraiseConfigManager();

		checkPhunAds();

		if (retireView != null)
			retireView.update();
	}
	
	/**
	 * Runs once per setContentView call, so a second call reloads fonts and re-wires the drawer or
	 * menu.
	 */
	private void init()
	{
        Log.d(TAG, "init()");

		mSharedPrefs = getApplicationContext().getSharedPreferences("Funimation_CORE", Context.MODE_PRIVATE);

		mTitleFont = Typeface.createFromAsset(getAssets(), "fonts/LucidaSansStd_Bold.ttf");
		mContentFont = Typeface.createFromAsset(getAssets(), "fonts/LucidaSansStd.ttf");
		mLabelFontBold = Typeface.createFromAsset(getAssets(), "fonts/HUM521B.TTF");
		mTabletTitleFont = Typeface.createFromAsset(getAssets(), "fonts/FOLIO-EB.TTF");

        slideHandleView = findViewById(R.id.testHandle);
		slideContentView = (LinearLayout) findViewById(R.id.navFragContent);
		slidingDrawer = (SlidingPanel) findViewById(R.id.navigationDrawer);
		// The handle toggles only when the drawer content view exists, and a tap counts as the
		// user's first touch even before the drawer moves.
		if (slideHandleView != null)
		{
			slideHandleView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (slideContentView != null)
					{
						if (!mUserTouchedDrawerFirstTime)
							mUserTouchedDrawerFirstTime = true;

                        toggleSlidingDrawer(DRAWER_DEFAULT_ANIMATION_DURATION);
					}

				}
			});
		}
		
		if (findViewById(R.id.fragment_tablet_menu_placeholder) != null)
		{
			getSupportActionBar().setHomeButtonEnabled(true);

			// Reusing a fragment found by tag avoids adding a second menu fragment after the
			// activity is recreated with saved fragment state.
			mNinjaMenuFragment = (NinjaMenuFragment) getSupportFragmentManager().findFragmentByTag(TAG_NINJA_MENU_FRAG);

			if (mNinjaMenuFragment == null) {
				mNinjaMenuFragment = new NinjaMenuFragment();
				getSupportFragmentManager().beginTransaction().replace(R.id.fragment_tablet_menu_placeholder, mNinjaMenuFragment, TAG_NINJA_MENU_FRAG).commit();
			}
		}
		else if (findViewById(R.id.fragment_nav_placeholder) != null)
		{
			getSupportActionBar().setHomeButtonEnabled(true);
			
			// On handsets any existing drawer fragment is removed and a fresh one is added in the
			// same transaction, so the placeholder ends up with exactly one.
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			
			Fragment prev = getSupportFragmentManager().findFragmentByTag(TAG_NAVIGATION_DRAWER_FRAG);
			if (prev != null) {
				ft.remove(prev);
			}

			ft.add(R.id.fragment_nav_placeholder, new NavigationDrawerFragment(), TAG_NAVIGATION_DRAWER_FRAG);
			
			ft.commit();
			
			// On first run the drawer content is shown open. After 2000 ms it slides closed over
			// 1000 ms, unless it is already closed or the user has tapped the handle in the
			// meantime.
			if (FunimationApplication.getInstance().isFirstRun())
			{
				FunimationApplication.getInstance().setFirstRunFinished();
				slideContentView.setVisibility(View.VISIBLE);

				Handler handler = new Handler();
				handler.postDelayed(new Runnable()
				{
					public void run()
					{
						if (!isDrawerClosed() && !mUserTouchedDrawerFirstTime)
							toggleSlidingDrawer(1000);
					}
				}, 2000);
			}
		}
		else
		{
			Log.d(TAG, "A view with the ID fragment_nav_placeholder needs to exist in your layout for the navigation bar to be dynamically added.");
		}

		checkNetwork();

		retireView = (RetireCountdownView) findViewById(R.id.retire_countdown);
		if (FunimationApplication.isPaidApp() && retireView != null)
			retireView.setVisibility(View.VISIBLE);
	}

	public boolean checkNetwork()
	{
		boolean netAvailable = ((FunimationApplication) getApplication()).getNetworkType() != "NO_CONNECTION";
		
		// When offline, a dialog is shown whose button listener does nothing; the boolean return
		// lets callers skip network work.
		if (!netAvailable)
		{
			AlertDialogFragment diag = new AlertDialogFragment(getString(R.string.oops_no_connection),
				      												getString(R.string.no_connection_message),
				      												getString(R.string.no_connection_button),
				      												new DialogInterface.OnClickListener() {
																		public void onClick(DialogInterface dialog, int which) {
																		}
																	});
			diag.setIcon(R.drawable.fun_icon_no_network);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

			diag.show(ft, DIALOG_NO_NETWORK_TAG);

		}
		return netAvailable;
	}
	
	protected void checkPhunAds()
	{		
		// Ad handling only happens when the layout has a praiseAd container; the paid build just
		// empties it.
		LinearLayout praiseAd = (LinearLayout) findViewById(R.id.praiseAd);
		if (praiseAd != null)
		{
			if (FunimationApplication.isPaidApp())
			{
				praiseAd.removeAllViews();
			}
			else
			{
				if (slidingDrawer != null)
				{
					// The cast requires the drawer's parent to be a RelativeLayout. getDPAsPx(-50)
					// gives a negative top margin; for example at density 2.0 that is -100 px,
					// truncated to int.
					RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) slidingDrawer.getLayoutParams();
					int px = (int) getDPAsPx(-50);
					llp.setMargins(0, px, 0, 0);
					slidingDrawer.setLayoutParams(llp);
				}
				
				// The ad fragment is added only if none exists under its tag, so repeated onResume
				// calls do not add more.
				Fragment f = getSupportFragmentManager().findFragmentByTag(TAG_PRAISE_AD);
				if (f == null)
				{
					Log.d(TAG, "Adding PRAISEAdFragment");
					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
					ft.replace(R.id.fragment_ad_placeholder, new PhunAdFragment(), TAG_PRAISE_AD);
					ft.commit();
				}
			}
		}
		else
		{
			Log.d(TAG, "praiseAd is null!");
		}
	}
	
	/**
	 * A missing content view counts as closed; otherwise only GONE means closed, so INVISIBLE is
	 * reported as open.
	 */
	protected boolean isDrawerClosed()
	{
		boolean returnVal = slideContentView == null;
		if (!returnVal)
		{
			return slideContentView.getVisibility() == View.GONE;
		}
		
		return returnVal;
	}

    /**
     * Default slide duration in milliseconds for taps, Back and the home button.
     */
    private final static int DRAWER_DEFAULT_ANIMATION_DURATION = 200;

    /**
     * The time argument is the animation length in ms. slidingDrawer is used without a null check,
     * so it must exist whenever slideContentView does.
     */
    public void toggleSlidingDrawer(long time)
	{
		if (slideContentView != null)
		{
			AnimationSet drawer_anim_set = new AnimationSet(true);
			TranslateAnimation drawer_anim;
			
			boolean isClosed = isDrawerClosed();
			if (isClosed)
			{
				// Opening makes the content visible before animating so it has a height, then
				// slides it up from 250 px below its final position.
				slideContentView.setVisibility(View.VISIBLE);
				
				Log.d(TAG, "isClosed - so im going to open it. height: " + slidingDrawer.getHeight() + " content:" + slideContentView.getHeight());
				
				drawer_anim = new TranslateAnimation(0, 0, 250, 0);
				slidingDrawer.setOpen();
			}
			else
			{
				Log.d(TAG, "isOpen - so im going to close it.");
				// Closing slides down by the content height minus 10 px (e.g. 400 px tall ends 390
				// px down); this method does not change the content's visibility here.
				drawer_anim = new TranslateAnimation(0, 0, 0, slideContentView.getHeight() - 10);
				slidingDrawer.setClosed();
			}
			drawer_anim_set.addAnimation(drawer_anim);
			drawer_anim_set.setDuration(time);
			// A factor of 1 gives the standard quadratic ease-in, so the slide starts slowly and
			// speeds up.
			drawer_anim_set.setInterpolator(new AccelerateInterpolator(1));
			
			slidingDrawer.startAnimation(drawer_anim_set);
		}
	}
	
	public FunimationAPI getApi()
	{
		return FunimationAPI.getInstance(getApplicationContext());
	}
	
	@Override
	public void onPause()
	{
		super.onPause();

		getPocketShareSession().close();

		if (mNinjaMenuFragment != null) {
			mNinjaMenuFragment.stopTutorial();
		}

		// Hiding the content with GONE, without animation, means the drawer counts as closed after
		// the screen resumes.
		if (slideContentView != null)
		{
			slideContentView.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (!((FunimationApplication) getApplicationContext()).isProductionRelease() )
		{
			ViewServer.get(this).removeWindow(this);
		}

		// The share session is opened in onCreate, closed in onPause and uploaded here after the
		// activity is destroyed.
		getPocketShareSession().upload();
	}

	/**
	 * The session is owned by the application object, so all activities share the same instance.
	 */
	public PocketShareSession getPocketShareSession() {
		return ((FunimationApplication) getApplication()).getPocketShareSession();
	}

	public Typeface getTabletTitleFont()
	{
		return mTabletTitleFont;
	}
	
	@Deprecated public Typeface getTitleFont()
	{
		return mTitleFont;
	}
	
	@Deprecated public Typeface getContentFont()
	{
		return mContentFont;
	}
	
	@Deprecated public Typeface getLabelFontBold()
	{
		return mLabelFontBold;
	}

	public SharedPreferences getPrefs()
	{
		return mSharedPrefs;
	}
	
	public CrossPromoConfig createCrossPromoConfig()
	{
		// Any exception during setup is printed and swallowed, so callers may receive a partly
		// configured object.
		CrossPromoConfig config = new CrossPromoConfig();
		try
		{
			config.showMenu(CrossPromoConfig.Menu.INFO, CrossPromoConfig.Menu.SETTINGS, null);
			config.showStartingScreen(CrossPromoConfig.StartingScreen.INFO, true);
			config.setLegalUrls(getString(R.string.url_tos), getString(R.string.url_privacy), getString(R.string.url_copyright));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return config;
	}
	
	public float getDPAsPx(float dp)
	{
		// Converts dp to pixels with the current display density; for example 10 dp at density 1.5
		// gives 15.0.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Paired with onStop so the core session sees each visible start and stop of this
		// activity.
		PwCoreSession.getInstance().activityStartSession(this);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		PwCoreSession.getInstance().activityStopSession(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.menuInfo:
				try {
					// The INFO starting screen is set again after createCrossPromoConfig().
					// Tablets get a fixed-size 352 by 520 dp window, and any failure is logged
					// while the item still counts as handled.
					final CrossPromoConfig config = createCrossPromoConfig();
					config.showStartingScreen(CrossPromoConfig.StartingScreen.INFO, true);

					if (isTablet())
						config.showTabletByDP(352, 520, Color.DKGRAY, 3);

					CrossPromoIntent intent = new CrossPromoIntent(this, config);
					intent.setClass(this, FunimationCrossPromoActivity.class);
					startActivity(intent);
				} catch (Exception e) {
					Log.e(TAG, "Exception occured when showing settings", e);
				}
				return true;

			case R.id.menuLogin:
				// A signed-in (non-anonymous) user is sent to the logout screen; an anonymous user
				// gets the login dialog.
				if (!FunimationApplication.getApi().getUser().isAnonymous())
				{
					Intent intent = new Intent(this, FunimationLogoutActivity.class);
					startActivity(intent);
				}
				else
				{
					showLoginDialog();
				}
				return true;
			case R.id.menuSearch:
				// On tablets with the menu open, the search starts from the close callback so it
				// runs only after the menu has finished closing. mNinjaMenuFragment is non-null
				// here because isTablet() and init() test the same placeholder.
				if (isTablet()) {
					if (mNinjaMenuFragment.isOpen()) {
						mNinjaMenuFragment.closeWithPendingAction(new NinjaMenuFragment.NinjaMenuFragmentAction() {
							@Override
							public void onAction() {
								onSearchRequested();
							}
						});
					} else {
						onSearchRequested();
					}
				} else {
					onSearchRequested();
				}
				return true;

			case android.R.id.home:
				return toggleMenu();
		}

		return false;
	}

	/**
	 * Always returns true so the home button counts as handled in either layout.
	 */
	public boolean toggleMenu() {

		if (mNinjaMenuFragment != null) {
			toggleNinjaMenu();
		} else {
			toggleSlidingDrawer(DRAWER_DEFAULT_ANIMATION_DURATION);
		}
		return true;
	}

	private void toggleNinjaMenu() {
		if (!mNinjaMenuFragment.isOpen())
		{
			Log.d(TAG, "NinjaMenu is closed.");
			mNinjaMenuFragment.open();
		}
		else
		{
			Log.d(TAG, "NinjaMenu is open.");
			mNinjaMenuFragment.closeImmediately();
		}
	}

	public boolean isNinjaMenuOpen() {
		return mNinjaMenuFragment != null && mNinjaMenuFragment.isOpen();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The menu resource is chosen by layout type, so both resources must define the item ids
		// handled in onOptionsItemSelected.
		if (isTablet())
		{
			getSupportMenuInflater().inflate(R.menu.funi_default, menu);
		}
		else
		{
			getSupportMenuInflater().inflate(R.menu.funi_default_handset, menu);
		}
			
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// To customize tablet menu items
		if (isTablet())
		{
			// Relabels login or logout each time the menu is prepared; this requires the tablet
			// menu resource to contain menuLogin.
			MenuItem loginItem = menu.findItem(R.id.menuLogin);
			if (!FunimationApplication.getApi().getUser().isAnonymous())
			{
				loginItem.setTitle(R.string.tablet_actionbar_logout);
			}
			else
			{
				loginItem.setTitle(R.string.tablet_actionbar_login);
			}
		}
		
		return true;
	}
	
	/**
	 * Tablet-ness comes from the inflated layout rather than the screen size, so the result is
	 * only meaningful after setContentView.
	 */
	public boolean isTablet()
	{
		return (this.findViewById(R.id.fragment_tablet_menu_placeholder) != null);
	}
	
	protected void showLoginDialog()
	{
		Bundle arguments = new Bundle();

		LoginFragment prev = (LoginFragment) getSupportFragmentManager().findFragmentByTag(TAG_LOGIN);
		if (prev != null) {
			getSupportFragmentManager().beginTransaction().remove(prev).commit();
		}

		LoginFragment loginDialogFrag = new LoginFragment();

		arguments.putString("tablet_actionbar_userlogin_dialog", "login_dialog");

		loginDialogFrag.setArguments(arguments);

		loginDialogFrag.show(getSupportFragmentManager(), TAG_LOGIN);
	}
	
	
	public static boolean isAmazonProduct(Context context)
	{
		// This is a case-sensitive substring test on the package name.
		return context.getPackageName().contains("amazon");
	}
	
	public static boolean isDeviceKindleFire(Context context)
	{
		// The manufacturer match ignores case, but the model must match exactly; the next method
		// applies the same rule to a different model string.
		return (Build.MANUFACTURER.equalsIgnoreCase("Amazon") && Build.MODEL.equals("Kindle Fire"));
	}
	
	public static boolean isDeviceKindleFireHD(Context context)
	{
		return (Build.MANUFACTURER.equalsIgnoreCase("Amazon") && Build.MODEL.equals("KFTT"));
	}
	
	public static boolean isDeviceSW533DP(Context context)
	{
		// True only for the large screen-size bucket combined with exactly medium density (160
		// dpi); isDeviceLargeMDPI performs the identical test.
		int screenLayout = context.getResources().getConfiguration().screenLayout;
		
		boolean isLargeScreen = (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
		boolean isCorrectDPI = context.getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_MEDIUM;
		
		if (isLargeScreen && isCorrectDPI)
		{
			return true;
		}
		return false;
	}
	
	public static boolean isDeviceLargeMDPI(Context context)
	{
		int screenLayout = context.getResources().getConfiguration().screenLayout;
		
		boolean isLargeScreen = (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
		boolean isCorrectDPI = context.getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_MEDIUM;
		
		if (isLargeScreen && isCorrectDPI)
		{
			return true;
		}
		return false;
	}

	
	public static boolean isPortrait(Context context) {
		
		// The device is portrait only when the default display's height is strictly greater than
		// its width (e.g. 800x1280). A square display is neither portrait nor landscape.
		Display d = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
		int width = d.getWidth(); 
		int height = d.getHeight(); 
		
		return height > width;	
	}
	
	public static boolean isLandscape(Context context) {
		
		Display d = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
		int width = d.getWidth(); 
		int height = d.getHeight(); 
		
		return width > height;	
	}
}
