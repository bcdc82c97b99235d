/*
 * Hosts FilterDialogFragment for a mode read from the launching intent. The mode picks the title
 * and is handed to the fragment. Done saves the filters and returns RESULT_OK, while Back returns
 * RESULT_CANCELED, so a caller using startActivityForResult can tell the two apart.
 */
package com.dorvofen.funimation.android.activity;

import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dorvofen.analytics.PwAnalyticsModule;
import com.dorvofen.funimation.android.fragments.FilterDialogFragment;
import com.dorvofen.funimation.android.free.R;
import com.dorvofen.libs.util.helpers.Log;
import com.dorvofen.pocketshare.PocketShareSession;

public class FilterActivity extends FunimationActivity {
    /**
     * One key serves both as the intent extra read here and as the fragment argument key.
     */
    public static final String EXTRA_MODE = "filter_mode";
    public static final int EXTRA_MODE_SHOW = 0;
    public static final int EXTRA_MODE_VIDEO = 1;
    /**
     * Only EXTRA_MODE_SHOW is compared in this file, and every other value gets the video filter
     * title.
     */
    public static final int EXTRA_MODE_CLIPS = 300;
    public static final int EXTRA_MODE_TRAILERS = 400;
    private static final String FILTER_FRAG = "filter_frag";
    private FilterDialogFragment mFilterFrag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        // With no extra the mode defaults to EXTRA_MODE_SHOW (0).
        int filterMode = getIntent().getIntExtra(EXTRA_MODE, EXTRA_MODE_SHOW);
        if (filterMode == EXTRA_MODE_SHOW) {
            getSupportActionBar().setTitle(R.string.actionbar_title_shows_filter);
        } else {
            getSupportActionBar().setTitle(R.string.actionbar_title_video_filter);
        }
        if (savedInstanceState == null) {
            mFilterFrag = new FilterDialogFragment();
            Bundle args = new Bundle();
            args.putInt(EXTRA_MODE, filterMode);
            mFilterFrag.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_placeholder, mFilterFrag, FILTER_FRAG).commit();
        } else {
            // On recreation the fragment is found by tag, so that mFilterFrag is set for menuDone.
            mFilterFrag = (FilterDialogFragment) getSupportFragmentManager().findFragmentByTag(
                FILTER_FRAG);
        }
        getPocketShareSession().pageEvent(PocketShareSession.Bucket.ENGAGE, "filter entry");
        PwAnalyticsModule.addEvent(this, getString(R.string.analytics_bucket_engage_me),
            "filter entry");
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed(), which finishes the activity.
        setResult(RESULT_CANCELED, null);
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.filter, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("FunimationActivity", "onOptionsItemSelected");
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.menuDone:
                // Filters are saved before RESULT_OK is set and the activity finishes.
                mFilterFrag.saveFilters();
                setResult(RESULT_OK, null);
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
