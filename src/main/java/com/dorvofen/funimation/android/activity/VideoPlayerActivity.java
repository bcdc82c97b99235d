/*
 * Plays one video full screen in landscape. onCreate takes the video id and the HD flag from a
 * deep link or from intent extras, then starts a loader whose VideoInfoLoader fetches the video
 * info off the main thread. onLoadFinished stores that info in mVideoMeta and sets up the overlay
 * buttons, the title, the favorite state and the subscriber-only quality menu. It also records
 * analytics, picks a stream URL and hands it to the PhunVideoPlayer through loadVideo. The player
 * calls back into this activity when a video starts or finishes, on errors and when its controls
 * show or hide. Quality changes, error retries and the overlay clicks all read mVideoMeta, which
 * only onLoadFinished sets.
 */
package com.dorvofen.funimation.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.dorvofen.advertising.PwVideoInterstitialAd;
import com.dorvofen.analytics.PwAnalyticsModule;
import com.dorvofen.funimation.android.FunimationApplication;
import com.dorvofen.funimation.android.api.FunimationAPI;
import com.dorvofen.funimation.android.fragments.VideoPlayerErrorDialogFragment;
import com.dorvofen.funimation.android.free.R;
import com.dorvofen.funimation.android.models.FavoriteVideo;
import com.dorvofen.funimation.android.models.FunimationBaseVideo;
import com.dorvofen.funimation.android.models.FunimationVideo;
import com.dorvofen.funimation.android.util.FunimationGenericLoader;
import com.dorvofen.funimation.android.util.GoogleAnalyticsHelper;
import com.dorvofen.libs.util.helpers.Log;
import com.dorvofen.media.phunvideoplayer.PhunVideoListener;
import com.dorvofen.media.phunvideoplayer.PhunVideoPlayer;
import com.dorvofen.phuncore.configmanager.ConfigManager;
import com.dorvofen.pocketshare.PocketShareSession;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Encapsulating Video Player Activity
 */
public class VideoPlayerActivity extends FragmentActivity implements
        LoaderManager.LoaderCallbacks<FunimationVideo>, View.OnClickListener, PhunVideoListener,
        VideoPlayerErrorDialogFragment.VideoPlaybackErrorDialogFragmentListener {

    /**
     * View id given to the settings button built in addVideoSettings. onClick matches it in the
     * same switch as the layout ids, so it must not collide with any of them, or clicks would go
     * to the wrong case.
     */
    public static final int SETTINGS_ID = 1000;

    // bundle keys
    public static final String EXTRA_PLAYBACK_IN_HD = "hd_playback";
    // ancillary
    private static final String TAG = "VideoPlayerActivity";
    /**
     * Fragment tag under which onVideoError shows its error dialog.
     */
    private static final String TAG_ERROR_DIALOG = "error_dialog";

    // pocket share data keys
    private static final String POCKET_SHARE_COL_USER_ID = "User ID";

    /**
     * Attribute keys of the "video" tag event sent in onLoadFinished, together with the user id
     * key above. Their values are the user id, device type, the video's FUN ID and "Free" or
     * "Sub".
     */
    private static final String POCKET_SHARE_COL_DEVICE_TYPE = "Device Type";

    private static final String POCKET_SHARE_COL_FUN_ID = "FUN ID";

    private static final String POCKET_SHARE_COL_FREE_OR_SUB = "Free or Sub";

    /**
     * Intent extra keys read in onCreate. ZONE_ID is passed to the player with setZoneId, and
     * IS_TABLET sets mIsTablet, which is used only in the Google Analytics video event.
     */
    public static final String ZONE_ID = "zone_id";
    public static final String IS_TABLET = "is_tablet";

    public static String TEST_VIDEO = "http://cdn.media-host.example/FLV/test/FTLENG0001-480-750K.mp4";
    public static String TEST_VIDEO_HLS = "http://vod.media-host.example/FLV/HLS/720/ACMJPN0001-720-5500K.m3u8";

    /*
     * for determining whether or not we should retry the stream load in the case of
     * a stream error on the PhunVideoPlayer callback. This
     * will be done 1x
     */
    private boolean retry = false;
    /**
     * State
     */
    private boolean mHDPlayback = false;
    /**
     * Set by changeVideoQuality and cleared in onVideoStarted. While it is set, a code 0 error
     * restores the quality buttons and shows the quality dialog, and dismissing an error dialog
     * does not close the activity.
     */
    private boolean mAttemptingToChangeQuality = false;
    // view positioning
    private boolean mSettingsMenuPositioned = false;
    /**
     * Views associated with video Overlay.
     */
    private ImageView mImageViewFavorite, mImageViewShare, mImageViewShop;
    private TextView mTextViewTitle;
    /**
     * mControlLayout is the player's own control bar, looked up in addVideoSettings.
     * toggleSettings reads its top edge to place the quality menu.
     */
    private LinearLayout mLinearLayoutButtonBar, mControlLayout;
    private LinearLayout mVideoSettingsMenu;
    private TextView mVideoSettingsSD, mVideoSettingsHD;
    private ImageView mVideoSettings;
    private PwVideoInterstitialAd videoAd;
    // data
    private FunimationVideo mVideoMeta;
    /**
     * Favorite record parsed from the "video_meta" extra. It stays null for deep links, and
     * onLoadFinished then does not make the favorite button visible.
     */
    private FavoriteVideo mFavVideoMeta;
    /**
     * Video id used by the favorite actions. It is 0 until set from a deep link or from the "nid"
     * extra, and the loader takes its id from the intent extras, not from this field.
     */
    private int mID;
    private PhunVideoPlayer mPhunVideoPlayer;
    private boolean mIsTablet;

    /**
     * Sets up the full-screen player and its overlay, then starts loading the
     * video info.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        // The full-screen flags, the landscape lock and the no-title feature are set before
        // super.onCreate and setContentView, because requestWindowFeature must be called before
        // any content is added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        // properties on the player overlay
        mImageViewFavorite = (ImageView) findViewById(R.id.imageViewFavorite);
        mImageViewShop = (ImageView) findViewById(R.id.imageViewShop);
        mTextViewTitle = (TextView) findViewById(R.id.imageViewTitle);
        mImageViewShare = (ImageView) findViewById(R.id.imageViewShare);
        mLinearLayoutButtonBar = (LinearLayout) findViewById(R.id.linearLayoutVideoButtonBar);
        mVideoSettingsMenu = (LinearLayout) findViewById(R.id.video_menu);
        mVideoSettingsHD = (TextView) findViewById(R.id.textViewVideoQualityHD);
        mVideoSettingsSD = (TextView) findViewById(R.id.textViewVideoQualitySD);
        // The two quality labels share onClick with the overlay buttons, and onClick tells them
        // apart by view id.
        mImageViewFavorite.setOnClickListener(this);
        mImageViewShop.setOnClickListener(this);
        mImageViewShare.setOnClickListener(this);
        mVideoSettingsHD.setOnClickListener(this);
        mVideoSettingsSD.setOnClickListener(this);

        // no id yet
        mID = 0;

        // self contained media player
        mPhunVideoPlayer = (PhunVideoPlayer) findViewById(R.id.phunVideoPlayer);
        // Registers this activity for the player's start, finish, error and control-visibility
        // callbacks.
        mPhunVideoPlayer.setVideoListener(this);

        // Stretches the player's video holder and its VideoView to fill their parents and centres
        // the video inside the holder, replacing whatever sizing the player gave them.
        FrameLayout vh = (FrameLayout) mPhunVideoPlayer
                .findViewById(PhunVideoPlayer.VIDEOHOLDER_ID);
        RelativeLayout.LayoutParams vhLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        vh.setLayoutParams(vhLayoutParams);

        VideoView vv = (VideoView) mPhunVideoPlayer
                .findViewById(PhunVideoPlayer.VIDEOVIEW_ID);
        FrameLayout.LayoutParams vvLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        vv.setLayoutParams(vvLayoutParams);

        // A deep link must have at least two path segments, the second numeric. For example, the
        // path /video/1234 gives the segments ["video", "1234"] and mID 1234. Fewer segments or a
        // non-numeric id leave mID 0, which no video has, so the player closes as not available.
        if (getIntent() != null && getIntent().getData() != null) {
            // deep link
            Uri uri = getIntent().getData();
            Log.d(TAG, "Deeplink URL: " + uri.toString());

            List<String> params = uri.getPathSegments();
            try {
                String s = params.get(0); // series/video
                String second = params.get(1); // id

                // put stuff for our object
                mID = Integer.parseInt(second);
            } catch (IndexOutOfBoundsException | NumberFormatException e) {
                e.printStackTrace();
            }
            // The loader reads the id from the intent extras, so the parsed id is stored there
            // under "nid". The literal "hd_playback" is the same key as EXTRA_PLAYBACK_IN_HD, so
            // the loaded video starts in SD.
            getIntent().putExtra("nid", mID);
            // don't allow HD playback for deep links
            mHDPlayback = false;
            getIntent().putExtra("hd_playback", mHDPlayback);
        } else {
            // internal-only app links
            if (getIntent() != null && getIntent().hasExtra("video_meta")) {
                try {
                    // If the JSON cannot be parsed, mFavVideoMeta stays null and mID stays 0,
                    // while the loader still reads "nid" from the extras on its own.
                    mFavVideoMeta = new FavoriteVideo(new JSONObject(getIntent()
                            .getStringExtra("video_meta")));
                    // our nid.
                    mID = getIntent().getIntExtra("nid", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // getBooleanExtra defaults to false, so a missing or false extra leaves mHDPlayback
            // false.
            if (getIntent() != null
                    && getIntent().getBooleanExtra(EXTRA_PLAYBACK_IN_HD, false)) {
                mHDPlayback = getIntent().getBooleanExtra(EXTRA_PLAYBACK_IN_HD,
                        false);
            }
        }

        if (getIntent() != null && getIntent().hasExtra(ZONE_ID)) {
            String zoneId = getIntent().getStringExtra(ZONE_ID);
            mPhunVideoPlayer.setZoneId(zoneId);
        }
        if (getIntent() != null && getIntent().hasExtra(IS_TABLET)) {
            mIsTablet = getIntent().getBooleanExtra(IS_TABLET, false);
        }

        // go load the video data.
        getSupportLoaderManager().initLoader(0, getIntent().getExtras(), this);
    }

    /**
     * Appends a settings icon to the player's control bar, vertically centred and taking a weight
     * of 0.12 in the bar. Its clicks arrive in onClick under SETTINGS_ID. Each call adds a new
     * icon, and onLoadFinished calls it for each loaded video that passes the subscriber and
     * quality check.
     */
    private void addVideoSettings() {
        // control Layout
        mControlLayout = (LinearLayout) mPhunVideoPlayer
                .findViewById(PhunVideoPlayer.CONTROLLAYOUT_ID);

        // create settings button
        mVideoSettings = new ImageView(this);
        mVideoSettings.setId(SETTINGS_ID);

        LinearLayout.LayoutParams imageScreenSettingsParams = new LinearLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT, (float) .12);
        imageScreenSettingsParams.gravity = Gravity.CENTER_VERTICAL;

        mVideoSettings.setLayoutParams(imageScreenSettingsParams);
        mVideoSettings.setImageResource(R.drawable.button_video_settings);
        mVideoSettings.setOnClickListener(this);

        mControlLayout.addView(mVideoSettings);
    }

    /**
     * Only swaps the button image to match the favorite state. Callers change the stored favorites
     * through the API themselves.
     */
    private void toggleFavorite(boolean toggle) {
        if (toggle) {
            mImageViewFavorite
                    .setImageResource(R.drawable.fun003_video_btn_favorite);
        } else {
            mImageViewFavorite
                    .setImageResource(R.drawable.fun003_video_btn_unfavorite);
        }
    }

    /**
     * Shows the quality menu when it is INVISIBLE or GONE and otherwise hides it with GONE. The
     * first time it is shown, its top margin becomes the control bar's top minus the menu's
     * measured height, so the menu's bottom edge sits on the bar. For example, a bar at top 600
     * and a menu 150 tall give a topMargin of 450. The position is computed once and then kept.
     * The cast requires the menu's parent to be a RelativeLayout.
     */
    private void toggleSettings() {

        Log.d(TAG, "toggleSettings " + mVideoSettingsMenu.getVisibility());
        if (mVideoSettingsMenu.getVisibility() == View.INVISIBLE
                || mVideoSettingsMenu.getVisibility() == View.GONE) {
            Log.d(TAG, "toggleSettings: showing");
            // position the menu above the control bar
            if (!mSettingsMenuPositioned) {
                RelativeLayout.LayoutParams menuParams = (RelativeLayout.LayoutParams) mVideoSettingsMenu
                        .getLayoutParams();
                Log.d(TAG,
                        "top: " + mControlLayout.getTop()
                                + " height of menu: "
                                + mVideoSettingsMenu.getMeasuredHeight());
                menuParams.topMargin = mControlLayout.getTop()
                        - mVideoSettingsMenu.getMeasuredHeight();
                mVideoSettingsMenu.setLayoutParams(menuParams);

                mSettingsMenuPositioned = true;
            }

            // show the settings menu.
            mVideoSettingsMenu.setVisibility(View.VISIBLE);
            // bringToFront draws the menu above the player views that share its parent.
            mVideoSettingsMenu.bringToFront();
            mVideoSettingsMenu.requestFocus();
        } else {
            Log.d(TAG, "toggleSettings: hiding");
            mVideoSettingsMenu.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pause and resume are forwarded only once the video info has loaded, because loadVideo
        // runs only after that. The player field is null after onVideoFinished, hence the null
        // check.
        if (mVideoMeta != null && mPhunVideoPlayer != null)
            mPhunVideoPlayer.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

        // check the config manager.
        if (ConfigManager.getConfigManager() == null) {
            // The share action reads the store URL from the config manager, so the application
            // registers it again when the static instance has gone null.
            Log.d(TAG,
                    "Config manager is lost!  Reregistering...");
            ((FunimationApplication) getApplication())
                    .reregisterPRAISEConfigManager();
        }

        if (mVideoMeta != null && mPhunVideoPlayer != null)
		mPhunVideoPlayer.resume();
    }

    /**
     * Handler for all on click interactions for video player.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.imageViewFavorite:
            // grab the api
            if (FunimationApplication.getApi().isFavoriteVideo(mID)) {
                if (FunimationApplication.getApi().unfavoriteVideo(mID)) {
                    toggleFavorite(false);
                }
            } else {
                // onLoadFinished makes this button visible only when mFavVideoMeta was parsed from
                // the extras.
                mFavVideoMeta.toDisk(this);
                FunimationApplication.getApi().favoriteVideo(mID);

                toggleFavorite(true);

                ((FunimationApplication) getApplication())
                        .getPocketShareSession().pageEvent(
                                PocketShareSession.Bucket.ENGAGE,
                                "Favorited Video <" + mVideoMeta.getTitle()
                                        + ">");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put(getString(R.string.analytics_event_video_player),
                        "Favorited Video <" + mVideoMeta.getTitle() + ">");
                PwAnalyticsModule.addEventWithParameters(this,
                        getString(R.string.analytics_bucket_engage_me), params);
            }

            // broadcast to FunimationActivity
            Intent broadcastIntent = new Intent();
            // The broadcast goes out after either branch, even when unfavoriteVideo returned
            // false, and it carries no extras.
            broadcastIntent.setAction("video_favorite_change");
            sendBroadcast(broadcastIntent);

            break;

        case R.id.imageViewShare:
            // The message is "Check out " plus the subject, then a blank line and the store URL.
            // The subject is "<show>: <title>" followed by the fixed app suffix. For show "A" and
            // title "B" the subject starts "A: B". An empty show or title is left out. storeUrl
            // stays empty when the config manager, the config or the key is missing.
            String tweet = "";
            String show = "";
            if (!"".equals(mVideoMeta.getShow()))
                show = mVideoMeta.getShow() + ": ";
            if (!"".equals(mVideoMeta.getTitle()))
                show = show + mVideoMeta.getTitle();

            String storeUrl = "";
            ConfigManager cm = ConfigManager.getConfigManager();
            if (cm != null) {
                JSONObject config = cm.getJSONConfig();
                if (config != null) {
                    try {
                        // check to see if this product is for amazon and
                        // modify the share link.
                        if (FunimationActivity.isAmazonProduct(this)) {
                            // The key depends on isAmazonProduct: advanced.amazonMarketUrl when it
                            // is true, information.storeUrl otherwise. A missing object or key
                            // throws JSONException, which leaves storeUrl empty.
                            storeUrl = config.getJSONObject("advanced")
                                    .getString("amazonMarketUrl");
                        } else {
                            storeUrl = config.getJSONObject("information")
                                    .getString("storeUrl");
                        }
                        Log.i(TAG, "storeUrl: " + storeUrl);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            show = show + " on the AnimeHub App";
            tweet = "Check out ";
            tweet = tweet + show;

            tweet = tweet + "\n\n" + storeUrl;

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, tweet);
            share.putExtra(Intent.EXTRA_SUBJECT, show);

            ((FunimationApplication) getApplication()).getPocketShareSession()
                    .pageEvent(PocketShareSession.Bucket.SOCIAL,
                            "share: " + mVideoMeta.getTitle());
            HashMap<String, String> params = new HashMap<String, String>();
            params.put(getString(R.string.analytics_event_video_player),
                    "share: " + mVideoMeta.getTitle());
            PwAnalyticsModule.addEventWithParameters(this,
                    getString(R.string.analytics_bucket_social), params);
            // createChooser shows the target picker on each share instead of using a default app.
            startActivity(Intent.createChooser(share, "Share Video"));

            break;

        case R.id.imageViewShop:
            Log.d(TAG, "imageViewShop");

            // Opens the video's buy link in WebActivity under the video title. onLoadFinished
            // makes the shop icon visible only when hasBuyLink is true.
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("url", mVideoMeta.getBuyLink());
            intent.putExtra("title", mVideoMeta.getTitle());
            startActivity(intent);

            break;

        // Each quality label logs the change and then calls changeVideoQuality. The label for the
        // quality in use is disabled by toggleSettingsQualityValue, so it does not fire onClick.
        case R.id.textViewVideoQualityHD:
            ((FunimationApplication) getApplication())
                    .getPocketShareSession().pageEvent(
                            PocketShareSession.Bucket.ENGAGE,
                            "Changed Video Quality <HD>");
            HashMap<String, String> params2 = new HashMap<String, String>();
            params2.put(getString(R.string.analytics_event_video_player),
                    "Changed Video Quality <HD>");
            PwAnalyticsModule.addEventWithParameters(this,
                    getString(R.string.analytics_bucket_engage_me), params2);

            changeVideoQuality(true);

            break;
        case R.id.textViewVideoQualitySD:
            // sd switch
            ((FunimationApplication) getApplication())
                    .getPocketShareSession().pageEvent(
                            PocketShareSession.Bucket.ENGAGE,
                            "Changed Video Quality <SD>");
            HashMap<String, String> params3 = new HashMap<String, String>();
            params3.put(getString(R.string.analytics_event_video_player),
                    "Changed Video Quality <SD>");
            PwAnalyticsModule.addEventWithParameters(this,
                    getString(R.string.analytics_bucket_engage_me), params3);
            changeVideoQuality(false);
            break;

        case SETTINGS_ID:
            toggleSettings();
            break;
        default:
            break;
        }
    }

    /**
     * Reloads the current video at the chosen quality without changing mHDPlayback, so a failed
     * change can put the buttons back to mHDPlayback's quality in onVideoError. loadVideo resumes
     * from the player's current position when it is above zero.
     */
    private void changeVideoQuality(boolean toHD) {
        mAttemptingToChangeQuality = true;
        Toast.makeText(this, "Changing quality...", Toast.LENGTH_SHORT).show();

        mVideoSettingsMenu.setVisibility(View.GONE);
        // get the URL
        URL videoURL = getVideoURLForPlayback(toHD);
        // load the video.
        loadVideo(videoURL, mVideoMeta.getVideoType(),
                mVideoMeta.getInsertionPoints());
    }

    /**
     * Marks the requested quality in the menu, then builds the URL. It uses the HLS URL only when
     * the device supports HLS and the "hls_disable" preference is stored as false. A missing
     * preference counts as disabled, because the default is true. A malformed URL is logged and
     * null is returned.
     */
    private URL getVideoURLForPlayback(boolean toHD) {
        URL videoURL = null;

        toggleSettingsQualityValue(toHD);

        try {
            if (FunimationApplication.doesDeviceSupportHLS()
                    && !FunimationApplication.getInstance().getCorePrefs()
                            .getBoolean("hls_disable", true)) {
                videoURL = new URL(mVideoMeta.getHLSVideoURL(toHD));
            } else
                videoURL = new URL(mVideoMeta.getVideoURL(toHD));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return videoURL;
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        if (mPhunVideoPlayer != null) {
        }

    }

    @Override
    public Loader<FunimationVideo> onCreateLoader(int id, Bundle args) {
        // The id comes from the "nid" extra, which onCreate also sets for deep links.
        // Bundle.getInt returns 0 when the key is absent.
        return new VideoInfoLoader(this, args.getInt("nid"));
    }

    @Override
    public void onLoadFinished(Loader<FunimationVideo> loader,
            FunimationVideo data) {
        Log.d(TAG, "onLoadFinished");
        // set the state here.
        if (data != null) {
            mVideoMeta = data;

            // only subscribers get the settings menu, and only when both qualities exist.
            if (!FunimationApplication.getApi().getUser().isSubscribed()
                    || !mVideoMeta.hasHD() || !mVideoMeta.hasSD()) {
                if (Log.IS_LOGGING)
                    Log.d(TAG,
                            "Not showing settings menu.  The user is not a subscriber.");
            } else {
                addVideoSettings();
            }

            // POCKET SHARE VIDEO PLAYBACK TAG
            Map<String, String> attributes = new HashMap<String, String>();
            // Anonymous users are tagged with a single-space user id and "Free". Signed-in users
            // are tagged with their UID, and with "Sub" or "Free" by subscription.
            String userId = " ", freeOrSub = "Free";
            if (!FunimationApplication.getApi().getUser().isAnonymous()) {
                userId = "" + FunimationApplication.getApi().getUser().getUID();
                if (FunimationApplication.getApi().getUser().isSubscribed())
                    freeOrSub = "Sub";
                else
                    freeOrSub = "Free";
            }
            String deviceType = FunimationApplication.getDeviceType();
            attributes.put(POCKET_SHARE_COL_USER_ID, userId);
            attributes.put(POCKET_SHARE_COL_DEVICE_TYPE, deviceType);
            attributes.put(POCKET_SHARE_COL_FUN_ID,
                    mVideoMeta.getFunimationID());
            attributes.put(POCKET_SHARE_COL_FREE_OR_SUB, freeOrSub);
            Log.d(TAG, POCKET_SHARE_COL_USER_ID + userId + ", Device: "
                    + deviceType + ", FUN ID: " + mVideoMeta.getFunimationID()
                    + ", FreeOrSub: " + freeOrSub);

            ((FunimationApplication) getApplication()).getPocketShareSession()
                    .tagEvent("video", "colEvent", "", attributes);
            // record video play.
            ((FunimationApplication) getApplication()).getPocketShareSession()
                    .pageEvent(PocketShareSession.Bucket.ENGAGE,
                            "Watched Video <" + data.getTitle() + ">");
            HashMap<String, String> params = new HashMap<String, String>();
            params.put(getString(R.string.analytics_event_video_player),
                    "Watched Video <" + data.getTitle() + ">");
            PwAnalyticsModule.addEventWithParameters(this,
                    getString(R.string.analytics_bucket_engage_me), params);

            mImageViewShare.setVisibility(View.VISIBLE);
            mTextViewTitle.setVisibility(View.VISIBLE);
        	// The title reads "<show> - <title>", plus a second line "EP: <n>" when the episode
        	// number is not empty. For show "S", title "T" and episode "3" it shows "S - T", then
        	// "EP: 3".
        	mTextViewTitle.setText(mVideoMeta.getShow() + " - " + mVideoMeta.getTitle() + (!StringUtils.isEmpty(mVideoMeta.getEpisodeNum()) ? "\nEP: " + mVideoMeta.getEpisodeNum() : ""));

            // record the analytics event.
            GoogleAnalyticsHelper.recordVideoEvent(this, mVideoMeta,
                    mIsTablet, FunimationApplication.getApi().getUser()
                            .isSubscribed(), FunimationApplication.getApi()
                            .getUser().getUID(), FunimationApplication
                            .getApi().getCountryCode());

            // The favorite button is hidden for anonymous users. For signed-in users it is shown
            // only when a favorite record was parsed, and its image reflects whether the API
            // already lists this video's NID.
            if (!FunimationApplication.getApi().getUser().isAnonymous()) {
                Log.d(TAG, "favorite button should be visible!");
                if (mFavVideoMeta != null) {
                    mImageViewFavorite.setVisibility(View.VISIBLE);
                    if (FunimationApplication.getApi().isFavoriteVideo(
                            mVideoMeta.getNID()))
                        toggleFavorite(true);
                    else
                        toggleFavorite(false);
                }
            } else {
                Log.d(TAG, "hiding favorite");
                mImageViewFavorite.setVisibility(View.GONE);
            }

            // show the buy button when there is a buy link
            if (mVideoMeta.hasBuyLink()) {
                mImageViewShop.setVisibility(View.VISIBLE);
            }

            // get the URL
            URL videoURL = getVideoURLForPlayback(mHDPlayback);
            // load the video.
            loadVideo(videoURL, mVideoMeta.getVideoType(),
                    mVideoMeta.getInsertionPoints());

        } else {
            // A null result, from a failed fetch or a missing video, shows the not-available toast
            // and closes the activity before any player setup.
            Toast.makeText(this, R.string.video_not_available,
                    Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Disables the label for the selected quality and enables the other, so the menu offers only a
     * switch away from the current quality. It is called with the target quality on each URL
     * lookup, and with mHDPlayback to undo a failed change.
     */
    public void toggleSettingsQualityValue(boolean toHD) {
        if (toHD) {
            mVideoSettingsHD.setEnabled(false);
            mVideoSettingsSD.setEnabled(true);
        } else {
            mVideoSettingsHD.setEnabled(true);
            mVideoSettingsSD.setEnabled(false);
        }
    }

    /**
     * Sets the player source. The second argument is true when the user is not subscribed or the
     * video is exclusive streaming, unless the video is a CLIP or TRAILER; the else branch logs
     * that pre-rolls are not shown. If the player already has progress above zero, as after a
     * quality change or a retry, that position is passed so playback continues there. Insertion
     * points are queued as mid-roll points under the same subscription rule, with no clip or
     * trailer exception.
     */
    private void loadVideo(URL videoURL, FunimationBaseVideo.VideoType videoType,
            Set<Integer> insertionPoints) {
        Log.d(TAG, "Trying to play " + videoURL.toString());
        if ((!FunimationApplication.getApi().getUser().isSubscribed() || mVideoMeta
                .isExclusiveStreaming())
                && videoType != FunimationBaseVideo.VideoType.CLIP
                && videoType != FunimationBaseVideo.VideoType.TRAILER) {
            if (mPhunVideoPlayer != null
                    && mPhunVideoPlayer.getVideoProgress() > 0) {
                Log.d(TAG, "restoring video progress for quality change..");
                mPhunVideoPlayer.setVideoSource(videoURL, true,
                        mPhunVideoPlayer.getVideoProgress());
            } else
                mPhunVideoPlayer.setVideoSource(videoURL, true);
        } else {
            Log.d(TAG, "not showing prerolls.");
            if (mPhunVideoPlayer != null
                    && mPhunVideoPlayer.getVideoProgress() > 0) {
                Log.d(TAG, "restoring video progress for quality change..");
                mPhunVideoPlayer.setVideoSource(videoURL, false,
                        mPhunVideoPlayer.getVideoProgress());
            } else
                mPhunVideoPlayer.setVideoSource(videoURL, false);
        }

        // mid-roll ad points for non-subscribers and exclusive streams.
        if (!FunimationApplication.getApi().getUser().isSubscribed()
                || mVideoMeta.isExclusiveStreaming()) {
            Log.d(TAG,
                    "the user is a subscriber, dont show mid-roll ads.");
            mPhunVideoPlayer.setQueuePoints(insertionPoints);
        }
    }

    /**
     * Nothing is released here, and mVideoMeta keeps the last loaded video.
     */
    @Override
    public void onLoaderReset(Loader<FunimationVideo> loader) {
    }

    /**
     * Error code 2 renews the token and reloads the SD URL once per player, whatever quality was
     * playing. Once it is set, a later code 2 error in the same player shows no dialog.
     */
    @Override
    public void onVideoError(int code) {
        VideoPlayerErrorDialogFragment errorDiag = null;
        switch (code) {
        case 2:
            // stream error: renew the token and retry the load once.
            if (!retry) {
                FunimationAPI.getInstance(this).renewTokenID();
                URL videoUrl = getVideoURLForPlayback(false);
                loadVideo(videoUrl, mVideoMeta.getVideoType(),
                        mVideoMeta.getInsertionPoints());

                retry = true;
            }
            break;
        // Code 0 is a failed stream load. During a quality change, the buttons go back to
        // mHDPlayback's quality and the quality dialog is shown; dismissing it keeps the activity
        // open. Otherwise the can't-find dialog is shown, and dismissing it closes the activity.
        case 0:
            if (mAttemptingToChangeQuality) {
                // failed stream load
                toggleSettingsQualityValue(mHDPlayback);

                errorDiag = VideoPlayerErrorDialogFragment
                        .getInstance(
                                getString(R.string.video_error_dialog_quality_title),
                                getString(R.string.video_error_dialog_quality_message));
            } else {
                // failed stream load.
                errorDiag = VideoPlayerErrorDialogFragment
                        .getInstance(
                                getString(R.string.video_error_dialog_cantfind_title),
                                getString(R.string.video_error_dialog_cantfind_message));
            }
            break;
        // Any other code shows the unknown-error dialog, and dismissing it closes the activity
        // unless a quality change is in progress.
        default:
            errorDiag = VideoPlayerErrorDialogFragment
                    .getInstance(
                            getString(R.string.video_error_dialog_unknown_title),
                            getString(R.string.video_error_dialog_unknown_message));
            break;
        }
        // Only code 2 leaves errorDiag null, so it is the only code that shows no dialog.
        if (errorDiag != null) {
            errorDiag.show(getSupportFragmentManager(), TAG_ERROR_DIALOG);

        }
    }

    @Override
    public void onVideoFinished() {
        // Clearing the player before finish makes the following onPause skip its pause call,
        // because that call is guarded by a null check.
        mPhunVideoPlayer = null;
        finish();
    }

    /**
     * Mirrors the player's controls on the overlay button bar. VISIBLE fades the bar in and GONE
     * fades it out over 500 ms, and setFillAfter holds the end state. The quality menu is hidden
     * on each change.
     */
    @Override
    public void onControlVisibilityChanged(int visibility) {
        AlphaAnimation fadeAnim = null;
        switch (visibility) {
        case View.VISIBLE:
            fadeAnim = new AlphaAnimation(0, 1);
            break;
        case View.GONE:
            fadeAnim = new AlphaAnimation(1, 0);
            break;
        }
        fadeAnim.setDuration(500);
        fadeAnim.setFillAfter(true);
        mLinearLayoutButtonBar.startAnimation(fadeAnim);
        mLinearLayoutButtonBar.setVisibility(visibility);
        mVideoSettingsMenu.setVisibility(View.GONE);
    }

    /**
     * Called when the error dialog is dismissed. It closes the player unless
     * mAttemptingToChangeQuality is set, which keeps the activity open after a failed quality
     * change.
     */
    @Override
    public void onVideoPlaybackErrorDialogFragmentDismissed() {
        Log.d(TAG, "onVideoPlaybackErrorDialogFragmentDismissed");
        if (!mAttemptingToChangeQuality) {
            finish();
        }
    }

    /**
     * Clears the quality-change flag once any source starts, so later code 0 errors and dialog
     * dismissals are handled as ordinary failures.
     */
    @Override
    public void onVideoStarted() {
        mAttemptingToChangeQuality = false;
    }

    @Override
    public void onDestroy() {
        // Runs queued fragment transactions, such as a pending error dialog show, before the
        // activity is torn down.
        getSupportFragmentManager().executePendingTransactions();
        super.onDestroy();
    }

    /**
     * Fetches the info for one video id on a background thread through the API's
     * getInfoForPendingVideo. Any exception is swallowed and null is returned, which
     * onLoadFinished handles as not available. Being a static nested class, it holds no implicit
     * reference to the enclosing activity, only the context passed in.
     */
    static class VideoInfoLoader extends
            FunimationGenericLoader<FunimationVideo> {
        private static final String TAG = "VideoInfoLoader";
        private int mId = 0;

        public VideoInfoLoader(Context context, int id) {
            super(context, null);
            mId = id;
        }

        @Override
        public FunimationVideo loadInBackground() {
            Log.d(TAG, "loadInBackground " + mId);
            FunimationVideo video = null;
            try {
                video = FunimationApplication.getApi()
                        .getInfoForPendingVideo(mId);
            } catch (Exception e) {
            }
            return video;
        }

    }

}
