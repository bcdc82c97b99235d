/*
 * Builds a side navigation panel of six buttons, styles each with a bold typeface loaded from the
 * app's assets, and disables the button that matches the hosting activity. A single click handler
 * maps the clicked view's id to an Intent. Most buttons open a screen class directly, the news
 * button opens a web screen with url and title extras, and settings records analytics events
 * before building a cross-promo intent from the hosting activity's config. disableNavButton lets
 * callers disable another button by id, but only after onCreateView has set mDrawer.
 */
package com.dorvofen.funimation.android.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dorvofen.analytics.PwAnalyticsModule;
import com.dorvofen.funimation.android.FunimationApplication;
import com.dorvofen.funimation.android.activity.FeaturedImagesActivity;
import com.dorvofen.funimation.android.activity.FunimationActivity;
import com.dorvofen.funimation.android.activity.ScheduleStreamingActivity;
import com.dorvofen.funimation.android.activity.ShowsActivity;
import com.dorvofen.funimation.android.activity.VideosActivity;
import com.dorvofen.funimation.android.activity.WebActivity;
import com.dorvofen.funimation.android.free.R;
import com.dorvofen.libs.util.helpers.FunimationCrossPromoIntent;
import com.dorvofen.libs.util.helpers.Log;
import com.dorvofen.phuncore.configmanager.ConfigManager;
import com.dorvofen.phunpromo.CrossPromoConfig;
import com.dorvofen.pocketshare.PocketShareSession;

public class NavigationDrawerFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {

    private static final String TAG = "NavigationDrawerFragment";

    private Button mButtonHome;
    private Button mButtonNews;
    private Button mButtonShows;
    private Button mButtonVideos;
    private Button mButtonSettings;
    private Button mButtonSchedule;

    /**
     * Recreated from the asset file on every onCreateView call and shared by all six buttons.
     */
    private Typeface mLabelFontBold; // Custom font for button labels
    /**
     * Root of the inflated layout. disableNavButton looks buttons up in it, so it is null until
     * onCreateView has run.
     */
    private View mDrawer;

    public NavigationDrawerFragment() {
        ;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        mLabelFontBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/HUM521B.TTF");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching here as well would add it twice.
        mDrawer = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        mButtonHome = (Button) mDrawer.findViewById(R.id.nav_home);
        mButtonHome.setOnClickListener(this);
        mButtonHome.setTypeface(mLabelFontBold, Typeface.BOLD);

        mButtonShows = (Button) mDrawer.findViewById(R.id.nav_shows);
        mButtonShows.setOnClickListener(this);
        mButtonShows.setTypeface(mLabelFontBold, Typeface.BOLD);

        mButtonNews = (Button) mDrawer.findViewById(R.id.nav_news);
        mButtonNews.setOnClickListener(this);
        mButtonNews.setTypeface(mLabelFontBold, Typeface.BOLD);

        mButtonSchedule = (Button) mDrawer.findViewById(R.id.nav_schedule);
        mButtonSchedule.setOnClickListener(this);
        mButtonSchedule.setTypeface(mLabelFontBold, Typeface.BOLD);

        mButtonVideos = (Button) mDrawer.findViewById(R.id.nav_videos);
        mButtonVideos.setOnClickListener(this);
        mButtonVideos.setTypeface(mLabelFontBold, Typeface.BOLD);

        mButtonSettings = (Button) mDrawer.findViewById(R.id.nav_settings);
        mButtonSettings.setOnClickListener(this);
        mButtonSettings.setTypeface(mLabelFontBold, Typeface.BOLD);

        // getLocalClassName gives the name relative to the app package, for example
        // "activity.ShowsActivity", so endsWith matches without the package prefix. At most one
        // button is disabled, an unlisted activity leaves all of them enabled, and settings is
        // never disabled.
        String currentActivityName = getActivity().getLocalClassName();
        Log.d(TAG, "Current: " + currentActivityName);
        if (currentActivityName.endsWith("activity.FeaturedImagesActivity")) {
            disableButton(mButtonHome);
        } else if (currentActivityName.endsWith("activity.ShowsActivity")) {
            disableButton(mButtonShows);
        } else if (currentActivityName.endsWith("activity.NewsActivity")) {
            disableButton(mButtonNews);
        } else if (currentActivityName.endsWith("activity.ScheduleActivity") || currentActivityName.endsWith("activity.ScheduleStreamingActivity")) {
            disableButton(mButtonSchedule);
        } else if (currentActivityName.endsWith("activity.VideosActivity")) {
            disableButton(mButtonVideos);
        }

        return mDrawer;
    }

    /**
     * The given id must name a Button inside the drawer layout. Otherwise the cast fails or the
     * lookup returns null and disableButton throws.
     */
    public void disableNavButton(int buttonId) {
        Button button = (Button) mDrawer.findViewById(buttonId);
        disableButton(button);
    }

    private void disableButton(Button button) {
        button.setEnabled(false);
    }

    @Override
    public void onClick(View view) {
        // Stays null only when the settings branch throws, and then the click starts nothing.
        Intent intent = null;

        switch (view.getId()) {

            case R.id.nav_home:
                intent = new Intent(view.getContext(), FeaturedImagesActivity.class);
                // With CLEAR_TOP, if the home activity is already in the task, the activities
                // above it are finished instead of a second home screen being stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                break;
            case R.id.nav_shows:
                intent = new Intent(view.getContext(), ShowsActivity.class);
                break;
            case R.id.nav_videos:
                intent = new Intent(view.getContext(), VideosActivity.class);
                break;
            case R.id.nav_news:
                // Unlike the other branches, this one builds the intent from the hosting activity
                // rather than from the clicked view's context.
                intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("url", "http://www.streaming.example/blog");
                intent.putExtra("title", getString(R.string.actionbar_title_news));

                break;
            case R.id.nav_schedule:
                intent = new Intent(view.getContext(), ScheduleStreamingActivity.class);
                break;
            case R.id.nav_settings:
                // Any exception in this block, such as a failed activity cast or an analytics or
                // config error, is only printed and leaves intent null, so the tap has no visible
                // effect.
                try {
                    // If the global config manager is missing, the application re-registers it
                    // before the analytics calls below use the session.
                    if(ConfigManager.getConfigManager() == null) {
                        Log.d(TAG, "Config manager is lost!  Reregistering...");
                        ((FunimationApplication)getActivity().getApplication()).reregisterPRAISEConfigManager();
                    }
                    ((FunimationApplication) getActivity().getApplication()).getPocketShareSession().pageEvent(PocketShareSession.Bucket.ENGAGE, "settings");
                    PwAnalyticsModule.addEvent(getActivity(), getString(R.string.analytics_bucket_engage_me), "settings");

                    // Requires the hosting activity to be a FunimationActivity. Otherwise the
                    // ClassCastException is caught below.
                    CrossPromoConfig config = ((FunimationActivity)getActivity()).createCrossPromoConfig();
                    config.showStartingScreen(CrossPromoConfig.StartingScreen.SETTINGS, true);
                    intent = new FunimationCrossPromoIntent(getActivity(), config);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Any id not listed above falls back to the home behaviour, including CLEAR_TOP.
            default:
                intent = new Intent(view.getContext(), FeaturedImagesActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                break;

        }

        if (intent != null) {
            getActivity().startActivity(intent);
        }

    }

    /**
     * Consumes only ACTION_DOWN. Returning true there claims the gesture, and every other action
     * returns false so it passes on.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Log.d(TAG, "touch event inside drawer");
            return true;
        } else {
            return false;
        }
    }


}
