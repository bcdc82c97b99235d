/*
 * Shows trailers in three tabs (recent, popular and all) on top of GenericVideosActivity. Every
 * tab gets the same argument bundle: the result of processing the launch intent for search, a type
 * label and, when the intent carries one, a show nid. updateFragments sends new arguments to pager
 * positions 0 to 2, and the filter menu item opens FilterActivity in trailer mode.
 */
package com.dorvofen.funimation.android.activity;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;
import com.dorvofen.analytics.PwAnalyticsModule;
import com.dorvofen.funimation.android.fragments.TrailersAllFragment;
import com.dorvofen.funimation.android.fragments.TrailersPopularFragment;
import com.dorvofen.funimation.android.fragments.TrailersRecentFragment;
import com.dorvofen.funimation.android.free.R;
import com.dorvofen.pocketshare.PocketShareSession;

public class TrailersActivity extends GenericVideosActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getSupportActionBar().setTitle(R.string.actionbar_title_trailers);
		
		Bundle args = processIntentForSearch(getIntent());
		args.putString("type", getString(R.string.actionbar_title_trailers));
		if(getIntent() != null && getIntent().hasExtra("nid")) {
			// Copied only when the intent has an nid extra, so without one the tabs get no nid at
			// all.
			args.putInt("nid", getIntent().getIntExtra("nid", -1));
		}
		
		setupContextSensitiveTitle();
		
		getListView().addTab(this, TrailersRecentFragment.class, getString(R.string.video_tab_recent), args);
		getListView().addTab(this, TrailersPopularFragment.class, getString(R.string.video_tab_popular), args);
		getListView().addTab(this, TrailersAllFragment.class, getString(R.string.video_tab_all), args);		
		
		getPocketShareSession().pageEvent(PocketShareSession.Bucket.ENGAGE, "trailers");
		PwAnalyticsModule.addEvent(this, this.getString(R.string.analytics_bucket_engage_me), "trailers");
	}
	
	
	@Override
	protected void updateFragments(Bundle args) {
		// Positions 0, 1 and 2 must follow the order in which onCreate adds the tabs, or arguments
		// would reach the wrong fragment.
		updateFragmentInPager(TrailersRecentFragment.class, 0, args);
		updateFragmentInPager(TrailersPopularFragment.class, 1, args);
		updateFragmentInPager(TrailersAllFragment.class, 2, args);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;
		
		switch(item.getItemId()) {
		case R.id.menuSearch:
			onSearchRequested();
			break;
		case R.id.filter:
			Intent filterIntent = new Intent(this, FilterActivity.class);
			filterIntent.putExtra("filter_mode", FilterActivity.EXTRA_MODE_TRAILERS);
			// Trailer mode tells FilterActivity which filter choices to offer; the request code is
			// 0.
			startActivityForResult(filterIntent, 0);
			break;
		default:
			// Items other than search and filter go to the superclass, and its return value is
			// passed back unchanged.
			retVal = super.onOptionsItemSelected(item);
			break;
		}
		
		return retVal;
	}
}
