/*
 * Inflates a banner ad view and starts ad requests for a zone id read from string resources. The
 * phone or tablet zone is chosen by whether the hosting activity reports itself as a tablet. The
 * only state kept is the view reference, which onDestroy drops.
 */
package com.dorvofen.funimation.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvofen.advertising.PwBannerAdView;
import com.dorvofen.funimation.android.activity.FunimationActivity;
import com.dorvofen.funimation.android.free.R;
import com.dorvofen.libs.util.helpers.Log;

public class PhunAdFragment extends Fragment {

    private static final String TAG = "PhunAdFragment";

    private PwBannerAdView bannerAdView;

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        String zoneId;
        // Requires the hosting activity to be a FunimationActivity, or the cast throws while the
        // view is being created.
        boolean isTablet = ((FunimationActivity) getActivity()).isTablet();
        if (isTablet) {
            zoneId = getActivity().getApplicationContext().getResources().getString(R.string.tablet_banner_zone_id_free);
        } else {
            zoneId = getActivity().getApplicationContext().getResources().getString(R.string.phone_banner_zone_id_free);
        }
        bannerAdView = (PwBannerAdView) inflater.inflate(R.layout.fragment_phun_ad, container, false);
        // Ad requests begin as soon as the view is inflated, before the fragment's view is
        // attached to the container.
        bannerAdView.startRequestingAdsForZone(zoneId);
        return bannerAdView;
    }

    /*
         * (non-Javadoc)
         * @see android.support.v4.app.Fragment#onDestroy()
         */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");

        if (bannerAdView != null) {
            Log.d(TAG, "Calling cleanup on PhunAdlayout");
            // Only clears the field so the fragment stops referencing the view. Nothing is called
            // on the banner view itself.
            bannerAdView = null;
        }

    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


    }


}
