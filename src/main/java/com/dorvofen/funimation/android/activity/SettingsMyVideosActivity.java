/*
 * Hosts the My Videos settings screen. onCreate picks the tablet or phone fragment by isTablet(),
 * puts it into fragment_placeholder and logs a "My Videos" engage event. Each time the screen
 * resumes, onResume asks whichever fragment was created to reset its loading list.
 */
package com.dorvofen.funimation.android.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.dorvofen.analytics.PwAnalyticsModule;
import com.dorvofen.funimation.android.fragments.SettingsMyVideosFragment;
import com.dorvofen.funimation.android.fragments.TabletSettingsMyVideosFragment;
import com.dorvofen.funimation.android.free.R;
import com.dorvofen.pocketshare.PocketShareSession;

public class SettingsMyVideosActivity extends FunimationActivity {

    private static final String MY_VIDEOS_FRAG_TAG = "my_videos_frag";
    private SettingsMyVideosFragment mVideosFrag;
    private TabletSettingsMyVideosFragment mTabletMyVideosFrag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings_myshows);
        getSupportActionBar().setTitle(R.string.actionbar_title_my_videos);

        if (isTablet()) {
            mTabletMyVideosFrag = new TabletSettingsMyVideosFragment();
            Bundle args = new Bundle();
            mTabletMyVideosFrag.setArguments(args);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fragment_placeholder, mTabletMyVideosFrag, MY_VIDEOS_FRAG_TAG);
            ft.commit();
        } else {
            // Unlike the tablet fragment, the phone fragment is given no arguments bundle.
            mVideosFrag = new SettingsMyVideosFragment();

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fragment_placeholder, mVideosFrag, MY_VIDEOS_FRAG_TAG);
            ft.commit();
        }
        
        PocketShareSession pss = getPocketShareSession();
        pss.pageEvent(PocketShareSession.Bucket.ENGAGE, "My Videos");
        PwAnalyticsModule.addEvent(this, getString(R.string.analytics_bucket_engage_me), "My Videos");        
    }
    
    @Override
	public void onResume() {
		super.onResume();
		
		// Only one of the two fields is set per instance, so the null checks select the fragment
		// created in onCreate.
		if (mTabletMyVideosFrag != null) mTabletMyVideosFrag.resetLoadingList();
		if (mVideosFrag != null) mVideosFrag.resetLoadingList();
	}

}
