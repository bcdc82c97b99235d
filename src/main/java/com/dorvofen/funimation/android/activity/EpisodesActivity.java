/*
 * Shows episodes, or streaming episodes, as three tabbed lists (recent, popular, all) sharing one
 * argument Bundle. The Bundle comes from the search intent plus a streaming flag and an optional
 * "nid". updateFragments refreshes the same three tabs by pager position.
 */
package com.dorvofen.funimation.android.activity;

import android.os.Bundle;

import com.dorvofen.analytics.PwAnalyticsModule;
import com.dorvofen.funimation.android.fragments.EpisodesAllFragment;
import com.dorvofen.funimation.android.fragments.EpisodesPopularFragment;
import com.dorvofen.funimation.android.fragments.EpisodesRecentFragment;
import com.dorvofen.funimation.android.free.R;
import com.dorvofen.libs.util.helpers.Log;
import com.dorvofen.pocketshare.PocketShareSession;

public class EpisodesActivity extends GenericVideosActivity {
    private static final String TAG = "EpisodesActivity";
    /**
     * Bundle key for the boolean that tells each tab fragment whether streaming mode is on.
     */
    public static final String STREAMING_MODE = "streaming";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        Bundle args = processIntentForSearch(getIntent());
        // Only the presence of "emodes" is checked, never its value, so an intent carrying
        // "emodes" with any value gives the streaming title and STREAMING_MODE true.
        if (getIntent() != null && getIntent().hasExtra("emodes")) {
            getSupportActionBar().setTitle(R.string.actionbar_title_streaming);
            args.putBoolean(STREAMING_MODE, true);
        } else {
            getSupportActionBar().setTitle(R.string.actionbar_title_episodes);
            args.putBoolean(STREAMING_MODE, false);
        }
        setupContextSensitiveTitle();
        if (getIntent() != null && getIntent().hasExtra("nid")) {
            args.putInt("nid", getIntent().getIntExtra("nid", -1));
        }
        // The same args object goes to all three tabs, and the call order fixes positions 0 to 2.
        getListView().addTab(this, EpisodesRecentFragment.class,
            getString(R.string.video_tab_recent), args);
        getListView().addTab(this, EpisodesPopularFragment.class,
            getString(R.string.video_tab_popular), args);
        getListView().addTab(this, EpisodesAllFragment.class, getString(R.string.video_tab_all),
            args);

        getPocketShareSession().pageEvent(PocketShareSession.Bucket.ENGAGE, "episodes");
        PwAnalyticsModule.addEvent(this, getString(R.string.analytics_bucket_engage_me), "episodes");
    }

    @Override
    protected void updateFragments(Bundle args) {
        // Indices must follow the tab order set in onCreate.
        updateFragmentInPager(EpisodesRecentFragment.class, 0, args);
        updateFragmentInPager(EpisodesPopularFragment.class, 1, args);
        updateFragmentInPager(EpisodesAllFragment.class, 2, args);
    }

}
