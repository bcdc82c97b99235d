/*
 * Hosts the My Shows settings screen in the shared placeholder layout and logs a "My Shows" engage
 * event on every creation.
 */
package com.dorvofen.funimation.android.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.dorvofen.analytics.PwAnalyticsModule;
import com.dorvofen.funimation.android.fragments.SettingsMyShowsFragment;
import com.dorvofen.funimation.android.free.R;
import com.dorvofen.pocketshare.PocketShareSession;

public class SettingsMyShowsActivity extends FunimationActivity {

    private static final String MY_SHOWS_FRAG_TAG = "my_shows_frag";

    private SettingsMyShowsFragment showsFrag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings_myshows);
        getSupportActionBar().setTitle(R.string.actionbar_title_my_shows);

        // The fragment is added only on first creation. After a recreation the fragment manager
        // has already restored it, so it is looked up by tag instead of being replaced, and its
        // restored state is kept.
        if (savedInstanceState == null) {
            showsFrag = new SettingsMyShowsFragment();
            Bundle args = new Bundle();
            showsFrag.setArguments(args);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fragment_placeholder, showsFrag, MY_SHOWS_FRAG_TAG);
            ft.commit();
        } else {
            showsFrag = (SettingsMyShowsFragment) getSupportFragmentManager().findFragmentByTag(
                    MY_SHOWS_FRAG_TAG);
        }
        
        PocketShareSession pss = getPocketShareSession();
        pss.pageEvent(PocketShareSession.Bucket.ENGAGE, "My Shows");
        PwAnalyticsModule.addEvent(this, getString(R.string.analytics_bucket_engage_me), "My Shows");
    
    }

}
