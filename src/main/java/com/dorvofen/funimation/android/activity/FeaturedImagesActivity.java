/*
 * Runs the home screen, which holds a featured-images fragment whose image cycling starts and
 * stops with the activity lifecycle and the NinjaMenu. onCreate may first send the user to a moved
 * or moving notice. It then sets up a tappable custom action bar and shows a cross-promo start
 * screen. It creates the phone or tablet fragment, or recovers it after recreation. Between
 * onResume and onPause a receiver is registered that reloads the fragment on "user_change"
 * broadcasts. The menu callbacks stop cycling while the menu opens and restart it once it is
 * hidden.
 */
package com.dorvofen.funimation.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.dorvofen.analytics.PwAnalyticsModule;
import com.dorvofen.funimation.android.FunimationApplication;
import com.dorvofen.funimation.android.fragments.AbsFeaturedImagesFragment;
import com.dorvofen.funimation.android.fragments.HandsetFeaturedImagesFragment;
import com.dorvofen.funimation.android.fragments.TabletFeaturedImagesFragment;
import com.dorvofen.funimation.android.free.R;
import com.dorvofen.funimation.android.views.NinjaMenu;
import com.dorvofen.funimation.android.views.RetireCountdownView;
import com.dorvofen.libs.util.helpers.Log;
import com.dorvofen.phunpromo.CrossPromoConfig;
import com.dorvofen.pocketshare.PocketShareSession;

public class FeaturedImagesActivity extends FunimationActivity implements NinjaMenu.NinjaMenuAnimationListener {
    private static final String TAG = "FeaturedImagesActivity";
    /**
     * Holds the tablet or handset subclass chosen by isTablet(). It can be null if the tag lookup
     * on recreation finds nothing, so every use checks for null.
     */
    private AbsFeaturedImagesFragment mFeaturedImagesFrag;
    private BroadcastReceiver mUserChangedBroadcastReceiver; // Receiver to handle situations when
                                                             // the user changes.
    private static final String TAG_FEATURED_IMAGES_FRAG = "featured_images_frag";
    /**
     * Stays null when the layout has no retire_countdown view, which is why it is null-checked
     * before use.
     */
    private RetireCountdownView retireView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A count of zero or below sends the user to the moved notice and finishes this activity.
        if (RetireCountdownView.daysLeft() <= 0) {
             Intent i = new Intent(this, WeveMovedActivity.class);
             startActivity(i);
             finish();
        }

        else if (FunimationApplication.isPaidApp()) {
            SharedPreferences prefs = ((FunimationApplication) getApplication()).getCorePrefs();
            // One-shot flag: it is set to false right after WereMovingActivity starts, so the
            // notice shows only once each time the flag is set to true.
            if (prefs.getBoolean(FunimationApplication.PREF_MOVING_LAUNCH, false)) {
                Intent i = new Intent(this, WereMovingActivity.class);
                startActivity(i);
                prefs.edit().putBoolean(FunimationApplication.PREF_MOVING_LAUNCH, false).commit();
            }
        }

        setContentView(R.layout.activity_featured_images);
        getPocketShareSession().pageEvent(PocketShareSession.Bucket.FEATURED, "FUNimation Home");
        PwAnalyticsModule.addEvent(this, getString(R.string.analytics_bucket_featured),
            "FUNimation Home");

        ImageView featuredImagesTitle = new ImageView(this);
        featuredImagesTitle.setBackgroundResource(R.drawable.actionbar_background_funimation);

        // Tapping the custom title toggles the NinjaMenu, whose callbacks below stop and restart
        // cycling.
        featuredImagesTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu();
            }
        });
        getSupportActionBar().setCustomView(featuredImagesTitle);

        // Passing only DISPLAY_SHOW_CUSTOM clears every other display option, leaving just the
        // custom view.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        CrossPromoConfig config = createCrossPromoConfig();
        // Any exception from the promo screen is printed and ignored, so the home screen still
        // builds.
        try {
            config.showStartingScreen(CrossPromoConfig.StartingScreen.INFO, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On first creation a new fragment is added under a tag, and on recreation the restored
        // fragment is looked up by that tag.
        if (savedInstanceState == null) {
            if (isTablet()) {
                mFeaturedImagesFrag = new TabletFeaturedImagesFragment();
                getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_placeholder, mFeaturedImagesFrag, TAG_FEATURED_IMAGES_FRAG)
                    .commit();
            } else {
                mFeaturedImagesFrag = new HandsetFeaturedImagesFragment();
                getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_placeholder, mFeaturedImagesFrag, TAG_FEATURED_IMAGES_FRAG)
                    .commit();
            }
        } else {
            if (isTablet()) {
                // The cast type follows isTablet(), matching the class that was created on first
                // launch.
                mFeaturedImagesFrag = (TabletFeaturedImagesFragment) getSupportFragmentManager()
                    .findFragmentByTag(TAG_FEATURED_IMAGES_FRAG);
            } else {
                mFeaturedImagesFrag = (HandsetFeaturedImagesFragment) getSupportFragmentManager()
                    .findFragmentByTag(TAG_FEATURED_IMAGES_FRAG);
            }
        }

        retireView = (RetireCountdownView) findViewById(R.id.retire_countdown);
        // The countdown is made visible only for the paid app, and only if the layout contains it.
        if (FunimationApplication.isPaidApp() && retireView != null) {
            retireView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        IntentFilter filter = new IntentFilter();
        filter.addAction("user_change");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // A new receiver is created on every resume and paired with the unregister call in
        // onPause.
        mUserChangedBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equalsIgnoreCase("user_change")) {
                    Log.d(TAG, "User change broadcast received.");
                    if (mFeaturedImagesFrag != null) {
                        mFeaturedImagesFrag.reloadFragment();
                    }
                }
            }
        };
        registerReceiver(mUserChangedBroadcastReceiver, filter);
        // Cycling is not started while the menu is open; onMenuHidden starts it later.
        if (mFeaturedImagesFrag != null && !isNinjaMenuOpen()) {
            mFeaturedImagesFrag.startCycling();
        }
        if (retireView != null) {
            retireView.update();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        try {
            // Any RuntimeException is swallowed, for example the IllegalArgumentException Android
            // throws when the receiver is not currently registered.
            unregisterReceiver(mUserChangedBroadcastReceiver);
        } catch (RuntimeException rte) {
            // No problem
        }
        if (mFeaturedImagesFrag != null) {
            mFeaturedImagesFrag.stopCycling();
        }
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only handsets get the extra featured menu items.
        if (!isTablet()) {
            getSupportMenuInflater().inflate(R.menu.featured_images_handset, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onMenuShown() {
    }

    @Override
    public void onMenuStarted() {
        Log.d(TAG, "onMenuStarted");
        // Cycling pauses as soon as the menu starts opening.
        if (mFeaturedImagesFrag != null) {
            mFeaturedImagesFrag.stopCycling();
        }
    }

    @Override
    public void onMenuHiding() {
    }

    @Override
    public void onMenuHidden() {
        Log.d(TAG, "onMenuHidden");
        if (mFeaturedImagesFrag != null) {
            mFeaturedImagesFrag.startCycling();
        }
    }

    @Override
    public void onMenuReady() {
    }
}
