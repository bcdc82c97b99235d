/*
 * Shows featured images in a view pager that advances by itself every CYCLE_TIME, with a title, a
 * description and page indicators beneath it. Images come from a loader started in onCreateView.
 * The first non-empty result builds the pager adapter, hides the progress bar and starts cycling;
 * later results replace the adapter's data. Cycling is a loop: the handler's message moves the
 * pager one page forward, and onPageSelected updates the texts and indicator and calls
 * startCycling, which queues the next message.
 */
package com.dorvofen.funimation.android.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvofen.funimation.android.adapters.FeaturedImageHandsetAdapter;
import com.dorvofen.funimation.android.free.R;
import com.dorvofen.funimation.android.models.FeaturedImage;
import com.dorvofen.libs.util.helpers.Log;

import java.util.List;

public class HandsetFeaturedImagesFragment extends AbsFeaturedImagesFragment implements ViewPager.OnPageChangeListener, LoaderManager.LoaderCallbacks<List<FeaturedImage>> {
    private final static String TAG = "HandsetFeaturedImagesFragment";

    private ViewPager mCyclingViewPager;
    private LinearLayout mIndicatorsGroup;
    private TextView mTitle;
    private TextView mDescription;
    private RelativeLayout mLayout;
    private ProgressBar mProgressFeaturedImages;
    private RelativeLayout mRelativeLayoutDescriptionArea;

    private FeaturedImageHandsetAdapter mFeaturedImagePagerAdapter;

    /**
     * Created lazily by startCycling and kept across stop and start, so stopCycling before any
     * start does nothing.
     */
    private CycleHandler mCycleHandler;

    /**
     * Last page reported by onPageSelected; the handler advances from it, so it starts at 0 as the
     * pager does.
     */
    private int mCurrentPage;

    private class CycleHandler extends Handler {
        private final static int MSG_REFRESH = 1;

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH: {
                    // Dropping any other queued refresh keeps at most one page advance per
                    // delivered message.
                    removeMessages(MSG_REFRESH);
                    if (mFeaturedImagePagerAdapter != null) {
                        // Moving the pager triggers onPageSelected, which calls startCycling, so
                        // the loop continues without re-posting here.
                        mCyclingViewPager.setCurrentItem(mCurrentPage + 1);
                    }
                    break;
                }
            }
        }

        public void start() {
            // Cancelling first means repeated calls leave one pending message and restart the full
            // delay.
            cancel();
            sendEmptyMessageDelayed(MSG_REFRESH, CYCLE_TIME);
        }

        public void cancel() {
            // A null token removes every pending message and callback of this handler.
            removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void startCycling() {
        if (mCycleHandler == null) {
            mCycleHandler  = new CycleHandler();
        }
        mCycleHandler.start();
    }

    @Override
    public void stopCycling() {
        if (mCycleHandler != null) {
            mCycleHandler.cancel();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        mLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_handset_featured_images, container, false);

        mCyclingViewPager = (ViewPager)mLayout.findViewById(R.id.featuredImagePager);
        mProgressFeaturedImages = (ProgressBar)mLayout.findViewById(R.id.progressBarFeaturedImages);
        mRelativeLayoutDescriptionArea = (RelativeLayout)mLayout.findViewById(R.id.relativeLayoutDescriptionArea);
        // An adapter with no pages gives the pager something to hold before the loader delivers
        // images; it is replaced on the first non-empty result.
        PagerAdapter pa = new PagerAdapter() {


            @Override
            public void startUpdate(View container) {

            }

            @Override
            public Parcelable saveState() {
                return null;
            }

            @Override
            public void restoreState(Parcelable state, ClassLoader loader) {

            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return false;
            }

            @Override
            public Object instantiateItem(View container, int position) {
                return null;
            }

            @Override
            public int getCount() {
                return 0;
            }

            @Override
            public void finishUpdate(View container) {

            }

            @Override
            public void destroyItem(View container, int position, Object object) {

            }
        };
        mCyclingViewPager.setAdapter(pa);
        mIndicatorsGroup = (LinearLayout)mLayout.findViewById(R.id.indicators);

        mTitle = (TextView)mLayout.findViewById(R.id.featured_image_title);
        mDescription = (TextView)mLayout.findViewById(R.id.featured_image_description);

        mCyclingViewPager.setOnPageChangeListener(this);

        // Loader id 0 with no arguments; onCreateLoader returns the featured image loader for it.
        getLoaderManager().initLoader(0, null, this);
        return mLayout;
    }

    @Override
    public void onPageSelected(int position) {
        // Recorded for the cycle handler, which moves to mCurrentPage + 1.
        mCurrentPage = position;
        final FeaturedImage fImage = mFeaturedImagePagerAdapter.getItem(position);
        mTitle.setText(Html.fromHtml(fImage.getTitle()).toString().toUpperCase());
        mDescription.setText(Html.fromHtml(fImage.getDescription()).toString().toUpperCase());
        // The pager position is converted with getRealPosition before marking the indicator,
        // matching getNumIndicators, which counts with getRealCount.
        setActiveIndicator(mFeaturedImagePagerAdapter.getRealPosition(position));
        // Restarting here resets the delay, so a page swiped by hand also stays for a full
        // CYCLE_TIME.
        startCycling();
    }

    @Override
    public Loader<List<FeaturedImage>> onCreateLoader(int id, Bundle bundle) {
        return new FeaturedImageTaskLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<List<FeaturedImage>> listLoader, List<FeaturedImage> images) {
        // A null or empty result changes nothing: the progress bar stays visible and cycling does
        // not start.
        if (images != null && images.size() > 0) {
            if (mFeaturedImagePagerAdapter != null) {
                mFeaturedImagePagerAdapter.setData(images);
                mFeaturedImagePagerAdapter.notifyDataSetChanged();
                setupIndicators();
            }
            else {
                // Reached on the first load after creation or after onFragmentReset; the texts are
                // filled from the first image here rather than waiting for a page change.
                mFeaturedImagePagerAdapter = new FeaturedImageHandsetAdapter(getActivity(), images);
                mCyclingViewPager.setAdapter(mFeaturedImagePagerAdapter);
                setupIndicators();
                mTitle.setText(Html.fromHtml(images.get(0).getTitle()).toString().toUpperCase());
                mDescription.setText(Html.fromHtml(images.get(0).getDescription()).toString().toUpperCase());
            }
            mProgressFeaturedImages.setVisibility(View.GONE);
            mCyclingViewPager.setVisibility(View.VISIBLE);
            mRelativeLayoutDescriptionArea.setVisibility(View.VISIBLE);

            startCycling();
        }

    }

    @Override
    public int getNumIndicators() {
        // Reads the pager adapter, so it depends on a non-empty load; onLoadFinished calls
        // setupIndicators only after the adapter is set.
        return mFeaturedImagePagerAdapter.getRealCount();
    }

    @Override
    public void onFragmentReset() {
        // Clearing the adapter makes the next loader result build a fresh one and set it on the
        // pager again.
        mFeaturedImagePagerAdapter = null;
    }

    @Override
    public int getIndicatorSize() {
        return 15;
    }


    @Override
    public ViewGroup getIndicatorGroup() {
        return mIndicatorsGroup;
    }


    @Override
    public void setupIndicatorParams(LinearLayout.LayoutParams params) {
        // Only a left margin of 5 is set on each indicator.
        params.setMargins(5,0,0,0);
    }

    @Override
    public void onItemFocused(int index) {

    }
}
