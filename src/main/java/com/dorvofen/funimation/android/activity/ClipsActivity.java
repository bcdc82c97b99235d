/*
 * Shows the clips screen as three tabbed lists (recent, popular, all). Each tab gets one argument
 * Bundle, built from the search intent plus a type label and an optional "nid". The subclass hooks
 * of GenericVideosActivity refresh those tabs by pager position. The menu adds search and a
 * clips-mode filter screen.
 */
package com.dorvofen.funimation.android.activity;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;
import com.dorvofen.analytics.PwAnalyticsModule;
import com.dorvofen.funimation.android.fragments.ClipsAllFragment;
import com.dorvofen.funimation.android.fragments.ClipsPopularFragment;
import com.dorvofen.funimation.android.fragments.ClipsRecentFragment;
import com.dorvofen.funimation.android.free.R;
import com.dorvofen.libs.util.helpers.Log;
import com.dorvofen.pocketshare.PocketShareSession;

public class ClipsActivity extends GenericVideosActivity {
    private static final String TAG = "ClipsActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        getSupportActionBar().setTitle(R.string.actionbar_title_clips);

        // The search-derived Bundle is extended here, and that same object is passed to all three
        // addTab calls below, so "type" and "nid" reach every tab.
        Bundle args = processIntentForSearch(getIntent());
        args.putString("type", getString(R.string.actionbar_title_clips));
        // hasExtra guards the lookup, so the -1 default only appears if "nid" was sent as a
        // non-int value.
        if (getIntent() != null && getIntent().hasExtra("nid")) {
            args.putInt("nid", getIntent().getIntExtra("nid", -1));
        }

        Log.d(TAG, "pre setupContextSensitiveTitle");
        setupContextSensitiveTitle();

        Log.d(TAG, "pre addTabs");
        // The order of these addTab calls fixes the pager positions 0, 1 and 2 that
        // updateFragments relies on.
        getListView().addTab(this, ClipsRecentFragment.class, getString(R.string.video_tab_recent),
            args);
        getListView().addTab(this, ClipsPopularFragment.class,
            getString(R.string.video_tab_popular), args);
        getListView().addTab(this, ClipsAllFragment.class, getString(R.string.video_tab_all), args);

        getPocketShareSession().pageEvent(PocketShareSession.Bucket.ENGAGE, "clips");
        PwAnalyticsModule.addEvent(this, getString(R.string.analytics_bucket_engage_me), "clips");
    }

    @Override
    protected void updateFragments(Bundle args) {
        // These indices must match the order in which onCreate added the tabs, or a fragment would
        // be refreshed at the wrong position.
        updateFragmentInPager(ClipsRecentFragment.class, 0, args);
        updateFragmentInPager(ClipsPopularFragment.class, 1, args);
        updateFragmentInPager(ClipsAllFragment.class, 2, args);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.menuSearch:
                onSearchRequested();
                break;
            case R.id.filter:
                Intent filterIntent = new Intent(this, FilterActivity.class);
                // Clips mode (300) makes FilterActivity show the video filter title and passes 300
                // on to its filter fragment.
                filterIntent.putExtra(FilterActivity.EXTRA_MODE, FilterActivity.EXTRA_MODE_CLIPS);
                startActivityForResult(filterIntent, 0);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

}
