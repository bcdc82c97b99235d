/*
 * Feeds the tablet video screen's three movie tabs (recent, popular and all). Each tab has its own
 * loader callback, which builds a paged movie loader and collects the results into one movie
 * adapter that the callback keeps. The base fragment reaches the callbacks through the three
 * getters. onCreateLoader asks for the next page. onLoaderFinished creates and registers the
 * adapter on the first result, appends to it after that, and sets hasReachedEnd when appending
 * reports duplicates. resetDataAdapter drops the kept adapter so the next result starts a new one.
 */
package com.dorvofen.funimation.android.fragments;

import android.os.Bundle;
import android.support.v4.content.Loader;

import com.dorvofen.funimation.android.adapters.MovieAdapter;
import com.dorvofen.funimation.android.free.R;
import com.dorvofen.funimation.android.loaders.MoviesAllLoader;
import com.dorvofen.funimation.android.loaders.MoviesPopularLoader;
import com.dorvofen.funimation.android.loaders.MoviesRecentLoader;
import com.dorvofen.funimation.android.models.Movie;
import com.dorvofen.libs.util.helpers.Log;

import java.util.List;

public class TabletVideosMoviesFragment extends AbsTabletVideosFragment<Movie, Movie> {

	private static final String TAG = "TabletVideosMoviesFragment";

    /**
     * The constructor creates one callback per tab, once, so each getter returns the same instance
     * and the adapter it keeps lasts from one load to the next.
     */
    private RecentLoaderCallback mCallbackRecent;
    private PopularLoaderCallback mCallbackPopluar;
    private AllLoaderCallback mCallbackAll;

    /**
     * Default Constructor
     */
    public TabletVideosMoviesFragment() {

        mCallbackRecent = new RecentLoaderCallback();
        mCallbackPopluar = new PopularLoaderCallback();
        mCallbackAll = new AllLoaderCallback();
    }

    @Override
    public AbsLoaderCallback<Movie> getRecentCallback() {
        return mCallbackRecent;
    }

    @Override
    public AbsLoaderCallback<Movie> getPopularCallback() {
        return mCallbackPopluar;
    }

    @Override
    public AbsLoaderCallback<Movie> getAllCallback() {
        return mCallbackAll;
    }

    /*
     * Movie Loader Callbacks
     */

    private class RecentLoaderCallback extends
            AbsTabletVideosFragment<Movie, Movie>.AbsLoaderCallback<Movie> {

        private static final String TAG = "RecentLoaderCallback";

        private MovieAdapter mRecentAdapter;

        @Override
        public Loader<List<Movie>> onCreateLoader(int id, Bundle args) {
            // The counter is bumped before it is written. With the counter at 0, the first request
            // asks for page 1 and the next for page 2. args is changed in place, so a null Bundle
            // fails here with a NullPointerException.
            args.putInt("page", ++currentPage);
            // The loader is built with whatever activity the fragment is attached to at the moment
            // the load starts.
            return new MoviesRecentLoader(getActivity(), args);
        }

        @Override
        public void onLoaderFinished(Loader<List<Movie>> loader,
                List<Movie> data) {
            // On the first result for this tab, the data is wrapped in a new adapter and
            // registered with the fragment's combined adapter. Every later result takes the else
            // branch and is appended instead.
            if (mRecentAdapter == null) {
                Log.d(TAG, "new movies adapter");
                mRecentAdapter = new MovieAdapter(getActivity(), data);
                mRecentAdapter.disableBottomPadding();
                getAdapter().addAdapter(mRecentAdapter);
            } else {
                Log.d(TAG, "use existing adapter");
                // A false return means the page repeated items already held, and that marks this
                // tab as finished. The rest of the branch still runs either way.
                boolean noDupes = mRecentAdapter.addItems(data);

                if (!noDupes) {
                    Log.d(TAG, "found dupes.");
                    hasReachedEnd = true;
                }

                // If the combined adapter reports zero items while this tab still keeps its
                // adapter, that adapter is attached again so the appended rows can show.
                if (getAdapter().getCount() == 0) {
                    Log.d(TAG, "adapter is empty!");
                    getAdapter().addAdapter(mRecentAdapter);
                }
            }
        }

        @Override
        public void resetDataAdapter() {
            // This only forgets the adapter and does not detach it from getAdapter(). The next
            // onLoaderFinished then builds and registers a fresh one.
            mRecentAdapter = null;
        }

        @Override
        public String getTabName() {
            // getString reads the fragment's resources, so the fragment must be attached to an
            // activity when the tab name is asked for.
            return getString(R.string.tab_videos_recent);
        }

    }

    private class PopularLoaderCallback extends
            AbsTabletVideosFragment<Movie, Movie>.AbsLoaderCallback<Movie> {

        private static final String TAG = "PopularLoaderCallback";

        private MovieAdapter mPopularAdapter;

        @Override
        public Loader<List<Movie>> onCreateLoader(int id, Bundle args) {
            // This uses its own tab's page counter, so each request asks for
            // one page past the last.
            args.putInt("page", ++currentPage);
            return new MoviesPopularLoader(getActivity(), args);
        }

        @Override
        public void onLoaderFinished(Loader<List<Movie>> loader,
                List<Movie> data) {
            // This is the same create-or-append flow as the recent tab, using its own adapter
            // field, so the two tabs never share rows.
            if (mPopularAdapter == null) {
                mPopularAdapter = new MovieAdapter(getActivity(), data);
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
            // Setting null here sends the next popular result into the create branch above.
            mPopularAdapter = null;
        }

        @Override
        public String getTabName() {
            return getString(R.string.tab_videos_popular);
        }

    }

    private class AllLoaderCallback extends
            AbsTabletVideosFragment<Movie, Movie>.AbsLoaderCallback<Movie> {

        private static final String TAG = "AllLoaderCallback";

        private MovieAdapter mAllAdapter;

        @Override
        public Loader<List<Movie>> onCreateLoader(int id, Bundle args) {
            // This uses its own tab's page counter, so each request asks for the next page.
            args.putInt("page", ++currentPage);
            return new MoviesAllLoader(getActivity(), args);
        }

        @Override
        public void onLoaderFinished(Loader<List<Movie>> loader,
                List<Movie> data) {
            // For the full movie list, the first page creates mAllAdapter and later pages are
            // appended to it.
            if (mAllAdapter == null) {
                mAllAdapter = new MovieAdapter(getActivity(), data);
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
            // Clearing this makes the next page of the full list start a new adapter, not extend
            // the old one.
            mAllAdapter = null;
        }

        @Override
        public String getTabName() {
            return getString(R.string.tab_videos_all);
        }

    }

}
