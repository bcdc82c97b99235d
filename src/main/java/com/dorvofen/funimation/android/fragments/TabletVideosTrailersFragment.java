/*
 * Feeds the tablet video screen's three trailer tabs (recent, popular and all) through one loader
 * callback per tab, handed to the base fragment by the getters. Each callback requests the next
 * page through its own trailer loader. It puts the first result into a new trailer adapter
 * registered with the combined adapter and appends later results to that adapter. A failed append
 * sets hasReachedEnd. resetDataAdapter drops the kept adapter so that a later result creates and
 * registers a fresh one.
 */
package com.dorvofen.funimation.android.fragments;

import android.os.Bundle;
import android.support.v4.content.Loader;

import com.dorvofen.funimation.android.adapters.TrailerAdapter;
import com.dorvofen.funimation.android.free.R;
import com.dorvofen.funimation.android.loaders.TrailersAllLoader;
import com.dorvofen.funimation.android.loaders.TrailersPopularLoader;
import com.dorvofen.funimation.android.loaders.TrailersRecentLoader;
import com.dorvofen.funimation.android.models.Trailer;
import com.dorvofen.libs.util.helpers.Log;

import java.util.List;

public class TabletVideosTrailersFragment extends
        AbsTabletVideosFragment<Trailer, Trailer> {

	private static final String TAG = "TabletVideosTrailersFragment";

    /**
     * The constructor creates these once, so repeated calls to a getter return one object whose
     * adapter and page state carry over.
     */
    private RecentLoaderCallback mCallbackRecent;
    private PopularLoaderCallback mCallbackPopluar;
    private AllLoaderCallback mCallbackAll;

    /**
     * Default Constructor
     */
    public TabletVideosTrailersFragment() {

        mCallbackRecent = new RecentLoaderCallback();
        mCallbackPopluar = new PopularLoaderCallback();
        mCallbackAll = new AllLoaderCallback();
    }

    @Override
    public AbsLoaderCallback<Trailer> getRecentCallback() {
        return mCallbackRecent;
    }

    @Override
    public AbsLoaderCallback<Trailer> getPopularCallback() {
        return mCallbackPopluar;
    }

    @Override
    public AbsLoaderCallback<Trailer> getAllCallback() {
        return mCallbackAll;
    }

    /*
     * Trailer Loader Callbacks
     */

    private class RecentLoaderCallback extends
            AbsTabletVideosFragment<Trailer, Trailer>.AbsLoaderCallback<Trailer> {

        private static final String TAG = "RecentLoaderCallback";

        private TrailerAdapter mRecentAdapter;

        @Override
        public Loader<List<Trailer>> onCreateLoader(int id, Bundle args) {
            // The counter is pre-incremented before it is stored. A counter of 3 produces a
            // request for page 4 and leaves the counter at 4. A null args Bundle would throw here.
            args.putInt("page", ++currentPage);
            return new TrailersRecentLoader(getActivity(), args);
        }

        @Override
        public void onLoaderFinished(Loader<List<Trailer>> loader,
                List<Trailer> data) {
            // The first delivered list becomes a new trailer adapter added to the combined
            // adapter. After that, each list is merged into the same adapter.
            if (mRecentAdapter == null) {
                Log.d(TAG, "new Trailer adapter");
                mRecentAdapter = new TrailerAdapter(getActivity(), data);
                mRecentAdapter.disableBottomPadding();
                getAdapter().addAdapter(mRecentAdapter);
            } else {
                Log.d(TAG, "use existing adapter");
                // When addItems returns false, the page overlapped trailers already listed, and
                // this tab is flagged as finished.
                boolean noDupes = mRecentAdapter.addItems(data);

                if (!noDupes) {
                    Log.d(TAG, "found dupes.");
                    hasReachedEnd = true;
                }

                // A combined adapter with zero items gets this tab's adapter attached again, so
                // appended trailers still appear.
                if (getAdapter().getCount() == 0) {
                    Log.d(TAG, "adapter is empty!");
                    getAdapter().addAdapter(mRecentAdapter);
                }
            }
        }

        @Override
        public void resetDataAdapter() {
            // Only the reference is dropped, so it is not removed from getAdapter(). The next
            // delivered list takes the create branch.
            mRecentAdapter = null;
        }

        @Override
        public String getTabName() {
            // The label comes from string resources and needs an attached fragment.
            return getString(R.string.tab_videos_recent);
        }

    }

    private class PopularLoaderCallback extends
            AbsTabletVideosFragment<Trailer, Trailer>.AbsLoaderCallback<Trailer> {

        private static final String TAG = "PopularLoaderCallback";

        private TrailerAdapter mPopularAdapter;

        @Override
        public Loader<List<Trailer>> onCreateLoader(int id, Bundle args) {
            // This uses its own tab's page counter, so each request asks for one page past the
            // last.
            args.putInt("page", ++currentPage);
            return new TrailersPopularLoader(getActivity(), args);
        }

        @Override
        public void onLoaderFinished(Loader<List<Trailer>> loader,
                List<Trailer> data) {
            // The popular tab keeps its own adapter, so its pages never mix with the recent or all
            // tabs.
            if (mPopularAdapter == null) {
                mPopularAdapter = new TrailerAdapter(getActivity(), data);
                mPopularAdapter.disableBottomPadding();
                getAdapter().addAdapter(mPopularAdapter);
            } else {
                boolean noDupes = mPopularAdapter.addItems(data);

                if (!noDupes) {
                    Log.d(TAG, "found dupes.");
                    hasReachedEnd = true;
                }

                if (getAdapter().getCount() == 0) {
                    Log.d(TAG, "adapter is empty!");
                    getAdapter().addAdapter(mPopularAdapter);
                }
            }
        }

        @Override
        public void resetDataAdapter() {
            // After this, the next popular result builds and registers a new adapter.
            mPopularAdapter = null;
        }

        @Override
        public String getTabName() {
            return getString(R.string.tab_videos_popular);
        }

    }

    private class AllLoaderCallback extends
            AbsTabletVideosFragment<Trailer, Trailer>.AbsLoaderCallback<Trailer> {

        private static final String TAG = "AllLoaderCallback";

        private TrailerAdapter mAllAdapter;

        @Override
        public Loader<List<Trailer>> onCreateLoader(int id, Bundle args) {
            // This uses its own tab's page counter, so each request asks for the next page.
            args.putInt("page", ++currentPage);
            return new TrailersAllLoader(getActivity(), args);
        }

        @Override
        public void onLoaderFinished(Loader<List<Trailer>> loader,
                List<Trailer> data) {
            // The first page of all trailers creates mAllAdapter. Later pages are appended, and
            // overlap sets hasReachedEnd.
            if (mAllAdapter == null) {
                mAllAdapter = new TrailerAdapter(getActivity(), data);
                mAllAdapter.disableBottomPadding();
                getAdapter().addAdapter(mAllAdapter);
            } else {
                boolean noDupes = mAllAdapter.addItems(data);

                if (!noDupes) {
                    Log.d(TAG, "found dupes.");
                    hasReachedEnd = true;
                }

                if (getAdapter().getCount() == 0) {
                    Log.d(TAG, "adapter is empty!");
                    getAdapter().addAdapter(mAllAdapter);
                }
            }
        }

        @Override
        public void resetDataAdapter() {
            // Nulling the field makes the next page of all trailers start over with a fresh
            // adapter.
            mAllAdapter = null;
        }

        @Override
        public String getTabName() {
            return getString(R.string.tab_videos_all);
        }

    }

}
