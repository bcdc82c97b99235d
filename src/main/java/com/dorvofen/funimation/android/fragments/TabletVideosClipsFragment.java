/*
 * Supplies the clips content for the tablet videos screen: one loader callback each for the
 * recent, popular and all tabs, handed to the base class through the three getters. Each callback
 * builds a loader for the next page of its tab and adds the results to its own ClipAdapter inside
 * the combined adapter from getAdapter. They advance currentPage and set hasReachedEnd as pages
 * arrive. The callbacks are created once per fragment instance, so each tab's adapter survives
 * between loads until resetDataAdapter clears it.
 */
package com.dorvofen.funimation.android.fragments;

import android.os.Bundle;
import android.support.v4.content.Loader;

import com.dorvofen.funimation.android.adapters.ClipAdapter;
import com.dorvofen.funimation.android.free.R;
import com.dorvofen.funimation.android.loaders.ClipsAllLoader;
import com.dorvofen.funimation.android.loaders.ClipsPopularLoader;
import com.dorvofen.funimation.android.loaders.ClipsRecentLoader;
import com.dorvofen.funimation.android.models.Clip;
import com.dorvofen.libs.util.helpers.Log;

import java.util.List;

public class TabletVideosClipsFragment extends AbsTabletVideosFragment<Clip, Clip> {

    private static final String TAG = "TabletVideosClipsFragment";

    /**
     * One callback object per tab for the life of the fragment, so the adapter each one holds
     * carries over from page to page.
     */
    private RecentLoaderCallback mCallbackRecent = new RecentLoaderCallback();
    private PopularLoaderCallback mCallbackPopluar = new PopularLoaderCallback();
    private AllLoaderCallback mCallbackAll = new AllLoaderCallback();

    @Override
    public AbsLoaderCallback<Clip> getRecentCallback() {
        return mCallbackRecent;
    }

    @Override
    public AbsLoaderCallback<Clip> getPopularCallback() {
        return mCallbackPopluar;
    }

    @Override
    public AbsLoaderCallback<Clip> getAllCallback() {
        return mCallbackAll;
    }

    /**
     * Callback for the all-clips tab; the recent and popular callbacks follow the same flow with a
     * different loader and label.
     */
    private class AllLoaderCallback extends AbsTabletVideosFragment<Clip, Clip>.AbsLoaderCallback<Clip> {
        private static final String TAG = "AllLoaderCallback";
        private ClipAdapter mAllAdapter;

        @Override
        public Loader<List<Clip>> onCreateLoader(int id, Bundle args) {
            // The page counter is advanced before it is written, so each new loader asks for the
            // page after the last one requested. args must be non-null because putInt is called on
            // it directly.
            args.putInt("page", ++currentPage);
            return new ClipsAllLoader(getActivity(), args);
        }

        @Override
        public void onLoaderFinished(Loader<List<Clip>> loader, List<Clip> data) {

            // The first result creates this tab's adapter and attaches it to the combined adapter;
            // later results go to the else branch and are appended.
            if (mAllAdapter == null) {
                mAllAdapter = new ClipAdapter(getActivity(), data);
                mAllAdapter.disableBottomPadding();
                getAdapter().addAdapter(mAllAdapter);
            } else {
                // A false result from addItems sets hasReachedEnd, the signal to stop requesting
                // further pages.
                boolean noDupes = mAllAdapter.addItems(data);
                if (!noDupes) {
                    Log.d(TAG, "found dupes.");
                    hasReachedEnd = true;
                }

                // If the combined adapter reports zero items while this tab still holds its
                // adapter, the adapter is attached again so the appended clips show up.
                if(getAdapter().getCount() == 0){
                    Log.d(TAG, "adapter is empty!");
                    getAdapter().addAdapter(mAllAdapter);
                }
            }
        }

        @Override
        public void resetDataAdapter() {
            // Clearing the adapter makes the next finished load take the creation branch and
            // attach a fresh adapter.
            mAllAdapter = null;
        }

        @Override
        public String getTabName() {
            return getString(R.string.tab_videos_all);
        }

    }
    /**
     * Recent-clips callback, built like the all-clips one, with extra debug logs that tell whether
     * a new or an existing adapter was used.
     */
    private class RecentLoaderCallback extends AbsTabletVideosFragment<Clip, Clip>.AbsLoaderCallback<Clip> {
        private static final String TAG = "RecentLoaderCallback";
        private ClipAdapter mRecentAdapter;

        @Override
        public Loader<List<Clip>> onCreateLoader(int id, Bundle args) {
            args.putInt("page", ++currentPage);
            return new ClipsRecentLoader(getActivity(), args);
        }

        @Override
        public void onLoaderFinished(Loader<List<Clip>> loader, List<Clip> data) {

            if (mRecentAdapter == null) {
                Log.d(TAG, "new clips adapter");
                mRecentAdapter = new ClipAdapter(getActivity(), data);
                mRecentAdapter.disableBottomPadding();
                getAdapter().addAdapter(mRecentAdapter);
            } else {
                Log.d(TAG, "use existing adapter");
                boolean noDupes = mRecentAdapter.addItems(data);
                if (!noDupes) {
                    Log.d(TAG, "found dupes.");
                    hasReachedEnd = true;
                }

                if(getAdapter().getCount() == 0){
                    Log.d(TAG, "adapter is empty!");
                    getAdapter().addAdapter(mRecentAdapter);
                }
            }
        }

        @Override
        public void resetDataAdapter() {
            mRecentAdapter = null;
        }

        @Override
        public String getTabName() {
            return getString(R.string.tab_videos_recent);
        }

    }

    /**
     * Popular-clips callback, the same flow as the all-clips one but with ClipsPopularLoader and
     * the popular tab label.
     */
    private class PopularLoaderCallback extends AbsTabletVideosFragment<Clip, Clip>.AbsLoaderCallback<Clip> {
        private static final String TAG = "PopularLoaderCallback";
        private ClipAdapter mPopularAdapter;

        @Override
        public Loader<List<Clip>> onCreateLoader(int id, Bundle args) {
            args.putInt("page", ++currentPage);
            return new ClipsPopularLoader(getActivity(), args);
        }

        @Override
        public void onLoaderFinished(Loader<List<Clip>> loader, List<Clip> data) {

            if (mPopularAdapter == null) {
                mPopularAdapter = new ClipAdapter(getActivity(), data);
                mPopularAdapter.disableBottomPadding();
                getAdapter().addAdapter(mPopularAdapter);
            } else {
                boolean noDupes = mPopularAdapter.addItems(data);
                if (!noDupes) {
                    Log.d(TAG, "found dupes.");
                    hasReachedEnd = true;
                }

                if(getAdapter().getCount() == 0){
                    Log.d(TAG, "adapter is empty!");
                    getAdapter().addAdapter(mPopularAdapter);
                }
            }
        }

        @Override
        public void resetDataAdapter() {
            mPopularAdapter = null;
        }

        @Override
        public String getTabName() {
            return getString(R.string.tab_videos_popular);
        }

    }

}
