/*
 * Supplies the episodes content for the tablet videos screen: one loader callback each for the
 * recent, popular and all tabs, returned through the three getters the base class calls. Each
 * callback requests the next page of its tab and keeps its own EpisodeAdapter, which is attached
 * to the combined adapter from getAdapter on the first result and appended to after that. The
 * callbacks update currentPage as pages are requested and set hasReachedEnd when a page fails to
 * add cleanly. They are created once per fragment instance, so each tab keeps its adapter until
 * resetDataAdapter clears it.
 */
package com.dorvofen.funimation.android.fragments;

import android.os.Bundle;
import android.support.v4.content.Loader;

import com.dorvofen.funimation.android.adapters.EpisodeAdapter;
import com.dorvofen.funimation.android.free.R;
import com.dorvofen.funimation.android.loaders.EpisodeAllLoader;
import com.dorvofen.funimation.android.loaders.EpisodePopularLoader;
import com.dorvofen.funimation.android.loaders.EpisodeRecentLoader;
import com.dorvofen.funimation.android.models.Episode;
import com.dorvofen.libs.util.helpers.Log;

import java.util.List;

public class TabletVideosEpisodesFragment extends AbsTabletVideosFragment<Episode, Episode> {

    private static final String TAG = "TabletVideosEpisodesFragment";

    /**
     * One callback object per tab, kept for the life of the fragment so each tab's adapter and
     * paging carry over between loads.
     */
    private RecentLoaderCallback mCallbackRecent = new RecentLoaderCallback();
    private PopularLoaderCallback mCallbackPopluar = new PopularLoaderCallback();
    private AllLoaderCallback mCallbackAll = new AllLoaderCallback();

    @Override
    public AbsLoaderCallback<Episode> getRecentCallback() {
        return mCallbackRecent;
    }

    @Override
    public AbsLoaderCallback<Episode> getPopularCallback() {
        return mCallbackPopluar;
    }

    @Override
    public AbsLoaderCallback<Episode> getAllCallback() {
        return mCallbackAll;
    }

    /**
     * Callback for the all-episodes tab; the popular and recent callbacks differ only in the
     * loader class, the label and the logging.
     */
    private class AllLoaderCallback extends AbsTabletVideosFragment<Episode, Episode>.AbsLoaderCallback<Episode> {
        private static final String TAG = "AllLoaderCallback";
        private EpisodeAdapter mAllAdapter;

        @Override
        public Loader<List<Episode>> onCreateLoader(int id, Bundle args) {
            // Pre-increment means each new loader asks for the page after the last one requested.
            // args must be non-null because putInt is called on it directly.
            args.putInt("page", ++currentPage);
            return new EpisodeAllLoader(getActivity(), args);
        }

        @Override
        public void onLoaderFinished(Loader<List<Episode>> loader, List<Episode> data) {

            // On the first result this tab's adapter is created and attached to the combined
            // adapter; later results are appended to it.
            if (mAllAdapter == null) {
                mAllAdapter = new EpisodeAdapter(getActivity(), data);
                mAllAdapter.disableBottomPadding();
                getAdapter().addAdapter(mAllAdapter);
            } else {
                // When addItems returns false, hasReachedEnd is set so no further pages are
                // requested.
                boolean noDupes = mAllAdapter.addItems(data);
                if (!noDupes) {
                    Log.d(TAG, "found dupes.");
                    hasReachedEnd = true;
                }

                // Attaches the kept adapter again when the combined adapter reports zero items, so
                // the appended episodes become visible.
                if(getAdapter().getCount() == 0){
                    Log.d(TAG, "adapter is empty!");
                    getAdapter().addAdapter(mAllAdapter);
                }
            }
        }

        @Override
        public void resetDataAdapter() {
            // Clearing the adapter makes the next finished load create and attach a new one
            // instead of appending.
            mAllAdapter = null;
        }

        @Override
        public String getTabName() {
            return getString(R.string.tab_videos_all);
        }

    }

    /**
     * Popular-episodes callback, the same paging and attach flow as the all-episodes one but with
     * EpisodePopularLoader.
     */
    private class PopularLoaderCallback extends AbsTabletVideosFragment<Episode, Episode>.AbsLoaderCallback<Episode> {
        private static final String TAG = "PopularLoaderCallback";
        private EpisodeAdapter mPopularAdapter;

        @Override
        public Loader<List<Episode>> onCreateLoader(int id, Bundle args) {
            args.putInt("page", ++currentPage);
            return new EpisodePopularLoader(getActivity(), args);
        }

        @Override
        public void onLoaderFinished(Loader<List<Episode>> loader, List<Episode> data) {

            if (mPopularAdapter == null) {
                mPopularAdapter = new EpisodeAdapter(getActivity(), data);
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

    /**
     * Recent-episodes callback, the same flow with EpisodeRecentLoader and extra debug logs that
     * tell whether a new or an existing adapter was used.
     */
    private class RecentLoaderCallback extends AbsTabletVideosFragment<Episode, Episode>.AbsLoaderCallback<Episode> {
        private static final String TAG = "RecentLoaderCallback";
        private EpisodeAdapter mRecentAdapter;

        @Override
        public Loader<List<Episode>> onCreateLoader(int id, Bundle args) {
            args.putInt("page", ++currentPage);
            return new EpisodeRecentLoader(getActivity(), args);
        }

        @Override
        public void onLoaderFinished(Loader<List<Episode>> loader, List<Episode> data) {

            if (mRecentAdapter == null) {
                Log.d(TAG, "new episodes adapter");
                mRecentAdapter = new EpisodeAdapter(getActivity(), data);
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
            // The tab label comes from string resources, so getString needs the fragment to be
            // attached when it is called.
            return getString(R.string.tab_videos_recent);
        }

    }

}
