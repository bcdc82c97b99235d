/*
 * Hosts a filterable list of shows, chosen through an action-bar dropdown, and, when the layout
 * has a details placeholder, a details pane beside it; otherwise a show click starts
 * TabletShowActivity or ShowActivity instead. Picking a dropdown entry, an OK result from the
 * handset filter activity and a change in the tablet filter dialog all rebuild the list fragment
 * through replaceShowList, using the mode held in mCurrentView. Details fragments replace one
 * another under one tag, and mBackCount compared with the back stack size tells onBackStackChanged
 * when to scroll the list to the show now displayed. Receivers registered in onResume and
 * unregistered in onPause forward My Shows and user changes to the details fragment and the list.
 */
package com.dorvofen.funimation.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dorvofen.analytics.PwAnalyticsModule;
import com.dorvofen.funimation.android.FunimationApplication;
import com.dorvofen.funimation.android.fragments.FilterDialogFragment;
import com.dorvofen.funimation.android.fragments.ShowDetailFragment;
import com.dorvofen.funimation.android.fragments.ShowsListFragment;
import com.dorvofen.funimation.android.free.R;
import com.dorvofen.funimation.android.models.Show;
import com.dorvofen.funimation.android.views.RetireCountdownView;
import com.dorvofen.libs.util.helpers.Log;
import com.dorvofen.pocketshare.PocketShareSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * ShowsActivity is responsible for displaying and managing the shows list and show details fragment.
 * Depending on the device and screen size, this Activity may instead start a separate activity for
 * displaying show details.
 * @see ShowsListFragment
 * @see ShowDetailFragment
 * @see ShowActivity
 * @see TabletShowActivity
 */
public class ShowsActivity extends FunimationActivity implements ShowsListFragment.ShowClickedListener,
		ActionBar.OnNavigationListener, FilterDialogFragment.FilterChangedListener,
		FragmentManager.OnBackStackChangedListener {

	/**
	 * Key under which onSaveInstanceState stores the dropdown index that onCreate selects again
	 * after recreation.
	 */
	private static final String STATE_NAVIGATION_POSITION = "navigationPosition";

	/**
	 * Request code for FilterActivity on handsets; a RESULT_OK reply marks the list for rebuilding
	 * in onPostResume.
	 */
	private static final int REQUEST_HANDSET_FILTER = 0;
	/**
	 * Request code used when details are started for a result; a RESULT_CANCELED reply finishes
	 * this activity as well.
	 */
	private static final int REQUEST_SMALL_TABLET_DETAILS = 1;
	
	public static String EXTRA_DONT_ADD_BACKSTACK = "dont_backstack";
	/**
	 * When present, show details are started for a result, and ShowsActivity finishes
	 * if that details activity is canceled.
	 */
	public static String EXTRA_FINISH_IMMEDIATELY_IF_PORTRAIT = "finish_immediately_portrait";

	private static final String TAG = "ShowsActivity";
	/**
	 * Tags let onCreate, the receivers and onBackStackChanged find the fragments again, including
	 * instances the FragmentManager restored after recreation.
	 */
	private static final String TAG_SHOW_LIST_FRAG = "showListFrag";
	private static final String TAG_SHOW_DETAILS = "show_details";
	private static final String TAG_FILTER_DIALOG = "filter_dialog";

	/**
	 * Current list fragment; reassigned on every replaceShowList and looked up by tag after
	 * recreation.
	 */
	private ShowsListFragment mShowListFrag;

	/**
	 * Set by onActivityResult and consumed in onPostResume, so the list transaction is committed
	 * once the activity is resumed rather than inside onActivityResult.
	 */
	private boolean mShouldUpdateList;
	/**
	 * One of the FilterDialogFragment filter constants; selects the list contents, the analytics
	 * label and whether the filter menu item is enabled.
	 */
	private int mCurrentView;
	/**
	 * Raised by every details transaction in onShowClicked, stacked or not, and lowered to the
	 * back stack size whenever that size falls below it.
	 */
	private int mBackCount;
	
	/**
	 * True only on tablets whose layout has the details pane; passed to each list fragment as its
	 * shading flag.
	 */
	private boolean shouldShade;

	/**
	 * Null when the layout has no retire_countdown view; shown only in the paid app and updated on
	 * each resume.
	 */
	private RetireCountdownView retireView;
	
	/**
	 * Both receivers are new objects on every onResume and are unregistered in onPause.
	 */
	private BroadcastReceiver mMyShowsChangedBroadcastReceiver;
	private BroadcastReceiver mUserChangeBroadcastReceiver;
	/**
	 * Tablet layout without fragment_placeholder_details, so its details open in
	 * TabletShowActivity.
	 */
	private boolean isMiniTablet;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		// A recreated activity keeps whatever details pane was restored instead of auto-selecting
		// the first show when the list loads.
		if (savedInstanceState != null) {
			mDontSelectFirstShow = true;
		}
		// The layout must be set before the findViewById check below, which decides between pane
		// and separate-activity mode.
		setContentView(R.layout.activity_shows);

		// Reset filters whenever the activity is created
		getSupportActionBar().setTitle(R.string.actionbar_title_shows);
		((FunimationApplication)getApplicationContext()).resetFilterShowMaturity();
		((FunimationApplication)getApplicationContext()).resetFilterShowGenre();
		
		// For example, a tablet layout lacking the details placeholder gives isMiniTablet true and
		// shouldShade false; a tablet with the pane gives the reverse; a handset gives both false.
		isMiniTablet = isTablet() && findViewById(R.id.fragment_placeholder_details) == null;
		shouldShade = isTablet() && !isMiniTablet;
		
		Bundle args = new Bundle();
		if(isTablet()) {
			args.putBoolean("tablet", true);
			if(isMiniTablet) {
				args.putBoolean("disable_shading", true);
			}
		}

		// Lets onBackStackChanged keep the list scrolled to the show whose details are visible
		// after back navigation.
		getSupportFragmentManager().addOnBackStackChangedListener(this);

		getSupportActionBar().setDisplayShowTitleEnabled(false);
		// Copied into an ArrayList because the list from Arrays.asList is fixed-size and
		// ArrayAdapter.remove would throw on it.
		ArrayList<CharSequence> menuList = new ArrayList<CharSequence>(Arrays.asList(getResources().getStringArray(R.array.shows_menu)));
		ArrayAdapter<CharSequence> list = new ArrayAdapter<CharSequence>(this, com.actionbarsherlock.R.layout.sherlock_spinner_item, menuList);
		// remove my shows if the user is not registered
		if(FunimationApplication.getApi().getUser().isAnonymous()){
			// Removes the adapter entry with exactly this label for anonymous users.
			list.remove("My Shows");
			list.notifyDataSetChanged();

		}
		// Specify the layout to use when the list of choices appears
		list.setDropDownViewResource(com.actionbarsherlock.R.layout.sherlock_spinner_dropdown_item);

		// Set up the action bar to show a dropdown list for navigation
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

		// Each dropdown selection from here on goes through onNavigationItemSelected, which sets
		// mCurrentView and rebuilds the list.
		getSupportActionBar().setListNavigationCallbacks(list, this);

		if (savedInstanceState != null) {
			Log.d(TAG, "savedInstanceState != null");
			// Falls back to the first entry when no position was saved.
			getSupportActionBar().setSelectedNavigationItem(savedInstanceState.getInt(STATE_NAVIGATION_POSITION, 0));
			
			// Fragments restored by the FragmentManager are new instances, so their listeners must
			// be set again to point at this activity.
			FilterDialogFragment prevFilterDialog = (FilterDialogFragment) getSupportFragmentManager().findFragmentByTag(TAG_FILTER_DIALOG);
			if(prevFilterDialog != null) {
				prevFilterDialog.setListener(this);
			}
			mShowListFrag = (ShowsListFragment) getSupportFragmentManager().findFragmentByTag(TAG_SHOW_LIST_FRAG);
			// Shading is recomputed for the current layout, which can differ from the one the
			// fragment was created in.
			mShowListFrag.enableShading(shouldShade);
			mShowListFrag.setListener(this);

			
			ShowDetailFragment currentShowDetailsFragment = (ShowDetailFragment) getSupportFragmentManager().findFragmentByTag(TAG_SHOW_DETAILS);
			if(currentShowDetailsFragment != null) {
				currentShowDetailsFragment.setListener(this);
			}
		}
		if(getIntent() != null) {
			// An nid extra both sets the show the next list fragment auto-selects and opens its
			// details at once via a Show holding only that nid, without scrolling the list.
			if(getIntent().hasExtra("nid")) {
				Log.d(TAG, "automatically load details for selected show, " + getIntent().getIntExtra("nid", 0));
				mAutoSelectShow = getIntent().getIntExtra("nid", 0);
				Show s = new Show(null);
				s.setNID(getIntent().getIntExtra("nid", 0));
				onShowClicked(s, false);
			}
		}
		retireView = (RetireCountdownView) findViewById(R.id.retire_countdown);
		// The countdown view is visible only in the paid app and only if this layout includes it.
		if(FunimationApplication.isPaidApp()) {
			if(retireView != null) {
				retireView.setVisibility(View.VISIBLE);
			}
		}

	}

	@Override
	public void onResume() {
		Log.i(TAG, "onResume");
        IntentFilter filter = new IntentFilter();
        filter.addAction("myshows_change");
        filter.addCategory("android.intent.category.DEFAULT");
        mMyShowsChangedBroadcastReceiver = new BroadcastReceiver(){
            public void onReceive(Context c, Intent i) {
                // Forwards the change to the visible details fragment, if any, and reloads the
                // list when dropdown index 3 is selected.
                if (i.getAction().equalsIgnoreCase("myshows_change")) {
                	Log.d(TAG, "My Shows change broadcast received.");
                    ShowDetailFragment currentShowDetailsFragment = (ShowDetailFragment) getSupportFragmentManager().findFragmentByTag(TAG_SHOW_DETAILS);
                    if(currentShowDetailsFragment != null) {
                        currentShowDetailsFragment.onMyShowsChanged();
                    }
                	
                	if(getSupportActionBar().getSelectedNavigationIndex() == 3){
            			Log.i(TAG, "Refreshing My Shows.");
            			mShowListFrag.resetLoadingList();
                	}
                }
            }
        };
        registerReceiver(mMyShowsChangedBroadcastReceiver, filter);
        
        IntentFilter userChangeFilter = new IntentFilter();
        userChangeFilter.addAction("user_change");
        userChangeFilter.addCategory("android.intent.category.DEFAULT");
        mUserChangeBroadcastReceiver = new BroadcastReceiver(){
            public void onReceive(Context c, Intent i) {
                if (i.getAction().equalsIgnoreCase("user_change")) {
                	Log.d(TAG, "User change broadcast received.");
                    // Update the Show Details Fragment
                    ShowDetailFragment currentShowDetailsFragment = (ShowDetailFragment) getSupportFragmentManager().findFragmentByTag(TAG_SHOW_DETAILS);
                    if(currentShowDetailsFragment != null) {
                        currentShowDetailsFragment.onUserChanged();
                    }
                    // Clears the sticky copy of this intent so a later registerReceiver does not
                    // deliver the same user change again.
                    removeStickyBroadcast(i);
                }
            }
        };
        registerReceiver(mUserChangeBroadcastReceiver, userChangeFilter);
        
		// Refreshes the countdown on each resume when the view exists.
		if (retireView != null)
			retireView.update();
		super.onResume();
	}

	@Override
	public void onPause() {

		// A RuntimeException from either call is printed rather than propagated; if the first call
		// throws, the second is not reached.
		try {
			unregisterReceiver(mMyShowsChangedBroadcastReceiver);
			unregisterReceiver(mUserChangeBroadcastReceiver);	
		} catch(RuntimeException re) {
			re.printStackTrace();
		}
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The saved index is read back in onCreate through setSelectedNavigationItem.
		outState.putInt(STATE_NAVIGATION_POSITION, getSupportActionBar().getSelectedNavigationIndex());
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		switch (requestCode) {
		case REQUEST_HANDSET_FILTER:
			if (resultCode == RESULT_OK) {
				mShouldUpdateList = true;
			}
			break;
		case REQUEST_SMALL_TABLET_DETAILS:
			// Canceling the details activity started with EXTRA_FINISH_IMMEDIATELY_IF_PORTRAIT
			// also closes this one, returning to whatever started it.
			if(resultCode == RESULT_CANCELED) {
				finish();
			}
			break;
		}
	}
	
	@Override
	public void onPostResume() {
		super.onPostResume();
		// Cleared before rebuilding so a later resume does not rebuild the list again.
		if(mShouldUpdateList) {
			mShouldUpdateList = false;
			replaceShowList(mCurrentView);
		}
	}

	/**
	 * Sends one label, such as "Shows <Most Popular><title>", both as a PocketShare page event and
	 * as a PwAnalyticsModule event parameter; a mode outside these four cases sends nothing.
	 */
	private void recordShowAnalytic(Show s) {
		HashMap<String, String> params = new HashMap<String, String>();
		switch(mCurrentView) {
		case FilterDialogFragment.FILTER_ALL_SHOWS:
			getPocketShareSession().pageEvent(PocketShareSession.Bucket.ENGAGE, "Shows <All Shows><" + s.getTitle() + ">");
			params.put(getString(R.string.analytics_show_filters), "Shows <All Shows><" + s.getTitle() + ">");
			PwAnalyticsModule.addEventWithParameters(this, getString(R.string.analytics_bucket_engage_me), params);
			break;
		case FilterDialogFragment.FILTER_MY_SHOWS:
			getPocketShareSession().pageEvent(PocketShareSession.Bucket.ENGAGE, "Shows <My Shows><" + s.getTitle() + ">");
			params.put(getString(R.string.analytics_show_filters), "Shows <My Shows><" + s.getTitle() + ">");
			PwAnalyticsModule.addEventWithParameters(this, getString(R.string.analytics_bucket_engage_me), params);
			break;
		case FilterDialogFragment.FILTER_MOST_RECENT:
			getPocketShareSession().pageEvent(PocketShareSession.Bucket.ENGAGE, "Shows <Most Recent><" + s.getTitle() + ">");
			params.put(getString(R.string.analytics_show_filters), "Shows <Most Recent><" + s.getTitle() + ">");
			PwAnalyticsModule.addEventWithParameters(this, getString(R.string.analytics_bucket_engage_me), params);
			break;
		case FilterDialogFragment.FILTER_MOST_POPULAR:
			getPocketShareSession().pageEvent(PocketShareSession.Bucket.ENGAGE, "Shows <Most Popular><" + s.getTitle() + ">");
			params.put(getString(R.string.analytics_show_filters), "Shows <Most Popular><" + s.getTitle() + ">");
			PwAnalyticsModule.addEventWithParameters(this, getString(R.string.analytics_bucket_engage_me), params);
			break;
		}
	}
	
	@Override
	public void onShowClicked(Show show, boolean needsToScroll) {
		// Pane layout: the details fragment replaces the current one in place; otherwise a
		// separate activity is started.
		if (findViewById(R.id.fragment_placeholder_details) != null) {
			// analytics
			recordShowAnalytic(show);

			/**
			 * This Activity is being used on a tablet
			 * Create ShowDetailFragment fragment and place in holder
			 */
			// Create a new Fragment to be placed in the activity layout
			ShowDetailFragment showDetailsFragment = new ShowDetailFragment();

			Bundle args = new Bundle();
			args.putInt("nid", show.getNID());
			showDetailsFragment.setArguments(args);
			showDetailsFragment.setListener(this);

			// Add the fragment to the details placeholder
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.fragment_placeholder_details, showDetailsFragment, TAG_SHOW_DETAILS);

			// mShouldAddToBackstack starts false, so the first details pane is not stacked and
			// back from it leaves the activity rather than emptying the pane; every later one is
			// stacked.
			if(mShouldAddToBackstack) {
				ft.addToBackStack(null);
			}
			ft.commit();
			// Counted even when not stacked. Example: the first pane leaves mBackCount at 1 with 0
			// entries; the next click stacks one entry and raises it to 2, so onBackStackChanged
			// sees 1 < 2 and scrolls to that show.
			mBackCount++;
			if ( needsToScroll ) {
				mShowListFrag.scrollToShow(show.getNID());
			}
			mShouldAddToBackstack = true;
		} else {
			Intent showDetailsActivity;
			// Analytics are recorded for tablets only in this branch; handset clicks send none.
			if (isTablet()) {
				// analytics
				recordShowAnalytic(show);
				showDetailsActivity = new Intent(ShowsActivity.this, TabletShowActivity.class);
			} else {
				showDetailsActivity = new Intent(ShowsActivity.this, ShowActivity.class);
			}
			showDetailsActivity.putExtra("nid", show.getNID());
			showDetailsActivity.putExtra("title", show.getTitle());
			// Started for a result only when the launching intent asked for it, so a cancel can
			// finish this activity too.
			if ( getIntent().hasExtra(EXTRA_FINISH_IMMEDIATELY_IF_PORTRAIT) ) {
				startActivityForResult(showDetailsActivity, REQUEST_SMALL_TABLET_DETAILS);
			}
			else {
				startActivity(showDetailsActivity);
			}
		}
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		String[] showNavModes = getResources().getStringArray(R.array.shows_menu);
		// The label is read from the full resource array by position; any label not matched below
		// selects all shows.
		String selectedNavMode = showNavModes[itemPosition];
		
		if(selectedNavMode.equalsIgnoreCase("Most Popular")) {
			mCurrentView = FilterDialogFragment.FILTER_MOST_POPULAR;
		
		} else if (selectedNavMode.equalsIgnoreCase("My Shows")) {
			mCurrentView = FilterDialogFragment.FILTER_MY_SHOWS;
		} else if(selectedNavMode.equalsIgnoreCase("Most Recent")) {
			mCurrentView = FilterDialogFragment.FILTER_MOST_RECENT;
		} else {
			mCurrentView = FilterDialogFragment.FILTER_ALL_SHOWS;
		}
		// Redraws the menu so onPrepareOptionsMenu disables the filter item for My Shows only.
		invalidateOptionsMenu();
		// Every selection, including reselecting the current mode, replaces the list fragment.
		replaceShowList(mCurrentView);
		return false;
	}

	/**
	 * nid the next list fragment should auto-select; -1 means none, and replaceShowList resets it
	 * so it applies once.
	 */
	private int mAutoSelectShow = -1;
	
	/**
	 * False until the first details pane is committed; see onShowClicked.
	 */
	private boolean mShouldAddToBackstack = false;
	/**
	 * Set only when the activity is recreated; blocks auto-selecting the first show in
	 * onShowListLoaded.
	 */
	private boolean mDontSelectFirstShow = false;
	
	private void replaceShowList(int filterMode) {
		// Combines the filter mode with app-wide maturity, genre and HD-only settings, so any of
		// those changes needs a rebuild to take effect.
		mShowListFrag = ShowsListFragment.getInstance(shouldShade, isTablet(), filterMode, false,
				((FunimationApplication)getApplicationContext()).getFilterShowMaturity(),
				((FunimationApplication)getApplicationContext()).getFilterShowGenre(),
				FunimationApplication.getApi().shouldShowHDShowsOnly(),
				null, mAutoSelectShow);

		mAutoSelectShow = -1;

		// The new instance needs the listener so clicks and list-loaded events reach this
		// activity.
		mShowListFrag.setListener(this);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.fragment_placeholder, mShowListFrag, TAG_SHOW_LIST_FRAG);
		ft.commit();
	}

	@Override
	public void onBackStackChanged() {
		FragmentManager manager = getSupportFragmentManager();
		if (manager != null) {
			int backCount = getSupportFragmentManager().getBackStackEntryCount();
			// Acts only when entries fell below mBackCount; e.g. after back from 1 entry to 0 with
			// mBackCount 1, the restored details fragment's nid is scrolled to and mBackCount
			// becomes 0.
			if (backCount < mBackCount) {
				ShowDetailFragment backstackFragment = (ShowDetailFragment) manager.findFragmentByTag(TAG_SHOW_DETAILS);
				if ( backstackFragment != null ) {
					int showNID = backstackFragment.getArguments().getInt("nid", 0);
					mShowListFrag.scrollToShow(showNID);
				}
				else {
					// -1 is passed when no details fragment is present.
					mShowListFrag.scrollToShow(-1);
				}
				mBackCount = backCount;
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.shows, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Only the My Shows mode disables the filter item; every other mode enables it.
		if(mCurrentView == FilterDialogFragment.FILTER_MY_SHOWS) {
			menu.findItem(R.id.filter).setEnabled(false);
		} else {
			menu.findItem(R.id.filter).setEnabled(true);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case R.id.filter:
			// Tablets show the filter dialog in place; handsets open FilterActivity and rebuild
			// the list when it returns OK.
			if (isTablet()) {
				showFilterDialog();
			} else {
				Intent filterActivity = new Intent(ShowsActivity.this, FilterActivity.class);
				filterActivity.putExtra("filter_mode", "filter_show_list");
				startActivityForResult(filterActivity, REQUEST_HANDSET_FILTER);
			}
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	private void showFilterDialog() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// try to find, if found remove
		FilterDialogFragment prev = (FilterDialogFragment) getSupportFragmentManager().findFragmentByTag(TAG_FILTER_DIALOG);
		// Any previous dialog is removed in the same transaction, so at most one fragment carries
		// TAG_FILTER_DIALOG.
		if (prev != null) {
			ft.remove(prev);
		}
		FilterDialogFragment filterDialog = new FilterDialogFragment();
		Bundle args = new Bundle();
		args.putString("title", getString(R.string.actionbar_title_shows_filter));
		args.putInt("filter_mode", FilterDialogFragment.EXTRA_MODE_SHOWS);
		filterDialog.setArguments(args);
		filterDialog.setListener(this);
		filterDialog.show(ft, TAG_FILTER_DIALOG);

	}

	@Override
	public void onFiltersChanged() {
		// Keeps the current mode; only the filter values read in replaceShowList change.
		replaceShowList(mCurrentView);
	}
	
	@Override
	public boolean onSearchRequested() {
		Bundle searchData = new Bundle();
		// The shows_only flag travels in the search's app data bundle; returning true reports the
		// request as handled.
		searchData.putBoolean("shows_only", true);
		startSearch(null, false, searchData, false);
		return true;
	}

	@Override
	public void onShowListLoaded(Show firstShow) {
		// Auto-selects the first show only on pane layouts and only when the activity was not
		// recreated, scrolling the list to it.
		if(isTablet() && !mDontSelectFirstShow &&  findViewById(R.id.fragment_placeholder_details) != null) {
			onShowClicked(firstShow, true);
		}
	}
}
