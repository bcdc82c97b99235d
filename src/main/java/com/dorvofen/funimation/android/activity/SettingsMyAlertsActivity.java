/*
 * Hosts the My Alerts settings screen. onCreate picks the tablet or phone alerts fragment by
 * isTablet() and places it in fragment_placeholder under one tag. It then records a "My Alerts"
 * engage event with both PocketShareSession and PwAnalyticsModule.
 */
package com.dorvofen.funimation.android.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.dorvofen.analytics.PwAnalyticsModule;
import com.dorvofen.funimation.android.fragments.SettingsMyAlertsFragment;
import com.dorvofen.funimation.android.fragments.TabletSettingMyAlertsFragment;
import com.dorvofen.funimation.android.free.R;
import com.dorvofen.pocketshare.PocketShareSession;

public class SettingsMyAlertsActivity extends FunimationActivity {

    private static final String MY_ALERTS_FRAG_TAG = "my_alerts_frag";
    private SettingsMyAlertsFragment mMyAlertsFrag;
    private TabletSettingMyAlertsFragment mTabletMyAlertsFrag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reuses the My Shows layout, which provides fragment_placeholder.
        setContentView(R.layout.activity_settings_myshows);
        getSupportActionBar().setTitle(R.string.actionbar_title_my_alerts);

        // There is no savedInstanceState check, so every creation, including one after a
        // configuration change, replaces the fragment in the placeholder with a new one.
        if (isTablet()) {
            mTabletMyAlertsFrag = new TabletSettingMyAlertsFragment();
            Bundle args = new Bundle();
            mTabletMyAlertsFrag.setArguments(args);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fragment_placeholder, mTabletMyAlertsFrag, MY_ALERTS_FRAG_TAG);
            ft.commit();
        } else {
            mMyAlertsFrag = new SettingsMyAlertsFragment();
            Bundle args = new Bundle();
            mMyAlertsFrag.setArguments(args);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fragment_placeholder, mMyAlertsFrag, MY_ALERTS_FRAG_TAG);
            ft.commit();
        }
        
        // The events are sent on each onCreate, recreations included.
        PocketShareSession pss = getPocketShareSession();
        pss.pageEvent(PocketShareSession.Bucket.ENGAGE, "My Alerts");
        PwAnalyticsModule.addEvent(this, getString(R.string.analytics_bucket_engage_me), "My Alerts");
    }

}
