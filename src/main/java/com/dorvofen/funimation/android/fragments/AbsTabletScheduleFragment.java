/*
 * Shows two paged grids of schedule data, "available now" and "coming soon", as tabs of a
 * TabbedGridView, each fed by an AbsLoaderCallback that a subclass supplies. Each callback owns a
 * MergeAdapter that holds a LoadAdapter loading row while a page is being fetched. Scrolling to
 * the end of a grid calls the matching loadNext...Page, which shows the loading row and restarts
 * that tab's loader. Each callback's isLoading flag stops a second restart while a page is
 * pending, and hasReachedEnd stops paging altogether. Only the available-now loader is started
 * when the view is created; coming soon starts on a tab change or on resume.
 */
package com.dorvofen.funimation.android.fragments;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.dorvofen.funimation.android.adapters.LoadAdapter;
import com.dorvofen.funimation.android.adapters.MergeAdapter;
import com.dorvofen.funimation.android.free.R;
import com.dorvofen.funimation.android.views.AbsTabbedView;
import com.dorvofen.funimation.android.views.TabbedGridView;
import com.dorvofen.libs.util.helpers.Log;

import java.util.List;

/*
  This class is an abstract class used to consume and display paged schedule data in
  "available now" and "coming soon" tabs.
 */
public abstract class AbsTabletScheduleFragment<T,T2> extends SherlockFragment implements AbsTabbedView.TabbedViewTabChangedListener {
    // - Members -----------------------------------------------------------------------------------

    private static final String TAG = "AbsTabletScheduleFragment";
    /**
     * LoaderManager keys loaders by id, so these two values must differ or both tabs would share
     * one loader.
     */
    protected static final int LOADER_AVAILABLE_NOW = 0;
    protected static final int LOADER_COMING_SOON = 1;

    protected TabbedGridView mTabbedGridView;
    protected MergeAdapter mAvailableNowAdapter;
    protected LoadAdapter mAvailableNowLoadAdapter;
    protected MergeAdapter mComingSoonAdapter;
    protected LoadAdapter mComingSoonLoadAdapter;
    protected boolean mAvailNowEndReached = false;
    protected boolean mComingSoonEndReached = false;
    protected boolean mAvailIsLoading = false;
    protected boolean mComingSoonLoading = false;


    // - Basic -------------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View v = inflater.inflate(R.layout.fragment_schedule_tablet, container, false);

        // Tabs are looked up later by their label text, so getViewForTab must be passed the same
        // string resource that was given to addTab.
        mTabbedGridView = (TabbedGridView) v.findViewById(R.id.tabbedGridView);
        mTabbedGridView.setListener(this);
        mTabbedGridView.addTab(getString(R.string.schedule_tab_available_now));
        mTabbedGridView.addTab(getString(R.string.schedule_tab_coming_soon));
        mTabbedGridView.getViewForTab(getString(R.string.schedule_tab_available_now))
                .setNumColumns(getActivity().getResources().getInteger(R.integer.gridview_num_columns));
        mTabbedGridView.getViewForTab(getString(R.string.schedule_tab_coming_soon))
                .setNumColumns(getActivity().getResources().getInteger(R.integer.gridview_num_columns));
        // The grids display the callbacks' own adapters. Subclasses must return the same callback
        // object on every call, because the flags and adapters set through one call are read
        // through later ones.
        mTabbedGridView.getViewForTab(getString(R.string.schedule_tab_available_now))
                .setAdapter(getAvailableNowCallback().getAdapter());
        mTabbedGridView.getViewForTab(getString(R.string.schedule_tab_coming_soon))
                .setAdapter(getComingSoonCallback().getAdapter());

        // Set up listeners that will detect when we need to load more items
        mTabbedGridView.getViewForTab(getString(R.string.schedule_tab_available_now)).setOnScrollListener(
            new AbsListView.OnScrollListener() {
                public void onScrollStateChanged(AbsListView view, int scrollState) { /* no-op */ }

                public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount)
                {
                    // Fires once the last item is visible. Example: total 20, visible 6, first 14
                    // gives 20 - 6 = 14 <= 14, so a page is requested. A grid whose items all fit
                    // on screen, or an empty grid (0, 0, 0), also passes this test.
                    if (((totalItemCount-visibleItemCount) <= firstVisibleItem)
                            && (visibleItemCount <= totalItemCount))
                    {
                        // isLoading is set before the load starts so that the stream of onScroll
                        // events during a fetch cannot restart the loader again.
                        if (!getAvailableNowCallback().isLoading) {
                            getAvailableNowCallback().isLoading = true;
                            loadNextAvailableNowPage();
                        } else {
                            Log.d(TAG, "AN: already loading");
                        }
                    }

                }
            }
        );
        mTabbedGridView.getViewForTab(getString(R.string.schedule_tab_coming_soon)).setOnScrollListener(
            new AbsListView.OnScrollListener() {
                public void onScrollStateChanged(AbsListView view, int scrollState) { /* no-op */ }

                public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount)
                {
                    // Same end-of-list test and loading guard as the available-now grid, but for
                    // the coming-soon tab and its callback.
                    if (((totalItemCount-visibleItemCount) <= firstVisibleItem)
                            && (visibleItemCount <= totalItemCount))
                    {
                        if (!getComingSoonCallback().isLoading) {
                            getComingSoonCallback().isLoading = true;
                            loadNextComingSoonPage();
                        } else {
                            Log.d(TAG, "CS: already loading");
                        }
                    }
                }
            }
        );

        return v;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // Both flags start true so that scroll events during the first layout cannot request a
        // second page. Coming soon stays blocked this way until its own loader delivers data.
        getAvailableNowCallback().isLoading = true;
        getComingSoonCallback().isLoading = true;
        LoaderManager.enableDebugLogging(true);
        // Clearing loaderShouldReset records that this loader is already set up, so onTabChanged
        // will not init it again.
        getAvailableNowCallback().loaderShouldReset = false;
        getLoaderManager().initLoader(LOADER_AVAILABLE_NOW, new Bundle(), getAvailableNowCallback());
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");

        getAvailableNowCallback().isLoading = true;
        getComingSoonCallback().isLoading = true;
        LoaderManager.enableDebugLogging(true);
        // Only the selected tab's loader is re-attached. initLoader reuses an existing loader with
        // the same id instead of creating a new one.
        switch (mTabbedGridView.getSelectedTabPosition()) {
            case 0:
                getAvailableNowCallback().loaderShouldReset = false;
                getLoaderManager().initLoader(LOADER_AVAILABLE_NOW, new Bundle(), getAvailableNowCallback());
                break;
            case 1:
                getComingSoonCallback().loaderShouldReset = false;
                getLoaderManager().initLoader(LOADER_COMING_SOON, new Bundle(), getComingSoonCallback());
                break;
        }
    }


    // - Load Functions ----------------------------------------------------------------------------

    public void loadNextAvailableNowPage() {
        // Once the end is reached, isLoading is cleared here, since no load will finish to clear
        // it. Each restart builds a fresh loader through the callback's onCreateLoader.
        if (!getAvailableNowCallback().hasReachedEnd) {
            getAvailableNowCallback().onStartLoading();
            getLoaderManager().restartLoader(LOADER_AVAILABLE_NOW, new Bundle(), getAvailableNowCallback());
        } else {
            getAvailableNowCallback().isLoading = false;
        }
    }

    public void loadNextComingSoonPage() {
        if (!getComingSoonCallback().hasReachedEnd) {
            getComingSoonCallback().onStartLoading();
            getLoaderManager().restartLoader(LOADER_COMING_SOON, new Bundle(), getComingSoonCallback());
        } else {
            getComingSoonCallback().isLoading = false;
        }
    }


    // - Abstract Loader Class ---------------------------------------------------------------------

    public abstract AbsLoaderCallback<T> getAvailableNowCallback();

    public abstract AbsLoaderCallback<T2> getComingSoonCallback();

    /**
     * The loading row is added in the constructor, so a grid shows it until its first results
     * arrive. The same row is taken out and put back around every later page.
     */
    public abstract class AbsLoaderCallback<S> implements LoaderManager.LoaderCallbacks<List<S>> {

        public int currentPage = -1;
        private MergeAdapter mAdapter = new MergeAdapter();
        private LoadAdapter mLoadAdapter = new LoadAdapter();
        public boolean loaderShouldReset = true;
        public boolean isLoading = false;
        public boolean hasReachedEnd = false;

        public AbsLoaderCallback() {
            mAdapter.addAdapter(mLoadAdapter);
        }

        @Override
        public void onLoadFinished(Loader<List<S>> listLoader, List<S> ts) {
            // The loading row is removed before results are handed to the subclass. isLoading is
            // cleared only after loadFinished, so the next page cannot be requested until this one
            // is in place.
            mAdapter.removeAdapter(mLoadAdapter);
            loadFinished(listLoader, ts);
            isLoading = false;
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onLoaderReset(Loader<List<S>> listLoader) {
            Log.d(TAG, "onLoaderReset");
            // Clearing the data is left to the subclass, which owns the data adapters. This
            // callback only manages the loading row.
            resetDataAdapter();
        }

        /**
         * Called by loadNext...Page just before restartLoader, so the loading row is shown while
         * the new page is fetched.
         */
        public void onStartLoading() {
            isLoading = true;
            mAdapter.addAdapter(mLoadAdapter);
            mAdapter.notifyDataSetChanged();
        }

        public MergeAdapter getAdapter() {
            return mAdapter;
        }

        @Override
        public abstract Loader<List<S>> onCreateLoader(int id, Bundle bundle);
        public abstract void loadFinished(Loader<List<S>> listLoader, List<S> ts);
        public abstract void resetDataAdapter();
    }


    // - Handle Tab Changes -------------------------------------------------------------------

    @Override
    public void onTabChanged(int tab) {
        // Tab 0 is available now and tab 1 is coming soon, matching the order of addTab in
        // onCreateView. A loader is initialised only while its callback still has
        // loaderShouldReset set.
        switch (tab) {
            case 0:
                if (getAvailableNowCallback().loaderShouldReset) {
                    getLoaderManager().initLoader(LOADER_AVAILABLE_NOW, new Bundle(), getAvailableNowCallback());
                }
                break;
            case 1:
                if (getComingSoonCallback().loaderShouldReset) {
                    getLoaderManager().initLoader(LOADER_COMING_SOON, new Bundle(), getComingSoonCallback());
                }
                break;
        }
    }

}
