/*
 * Shows videos in a three-tab tablet grid for recent, popular and all videos, loading each tab
 * page by page. Each tab has an AbsLoaderCallback from a subclass. The callback owns the tab's
 * MergeAdapter and flags that say whether it is loading, has reached the end, or has had no result
 * since it was created or reset. onCreateView binds each grid to its adapter and adds a scroll
 * listener that asks for the next page near the bottom. onResume loads only the selected tab,
 * onTabChanged loads the others on their first visit, and reloadFragment rebuilds all three with
 * the current filters.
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
import com.dorvofen.funimation.android.FunimationApplication;
import com.dorvofen.funimation.android.adapters.LoadAdapter;
import com.dorvofen.funimation.android.adapters.MergeAdapter;
import com.dorvofen.funimation.android.adapters.NoResultsAdapter;
import com.dorvofen.funimation.android.free.R;
import com.dorvofen.funimation.android.views.AbsTabbedView;
import com.dorvofen.funimation.android.views.TabbedGridView;
import com.dorvofen.libs.util.helpers.Log;

import java.util.List;

/**
 * Base class for a fragment that contains a list of videos. This abstract class implements a bunch of the UI elements
 * and displays the list of videos in a grid view.
 * 
 */

public abstract class AbsTabletVideosFragment<T, T2> extends SherlockFragment implements
		AbsTabbedView.TabbedViewTabChangedListener {

	protected TabbedGridView mTabbedGridView;

	private static final String TAG = "AbsTabletVideosFragment";

	protected MergeAdapter mPopularAdapter;
	protected MergeAdapter mRecentAdapter;
	protected MergeAdapter mAllAdapter;

	protected LoadAdapter mPopularLoadAdapter;
	protected LoadAdapter mRecentLoadAdapter;
	protected LoadAdapter mAllLoadAdapter;

	protected boolean mRecentEndReached = false;
	protected boolean mPopularEndReached = false;
	protected boolean mAllEndReached = false;

	protected boolean mRecentIsLoading = false;
	protected boolean mPopularLoading = false;
	protected boolean mAllLoading = false;

	/**
	 * Loader ids for getLoaderManager(); each id is tied to one tab's callback in every
	 * initLoader, restartLoader and destroyLoader call below.
	 */
	private static final int LOADER_RECENT = 0;
	private static final int LOADER_POPULAR = 1;
	private static final int LOADER_ALL = 2;

	/**
	 * Loader callback for one tab. The constructor adds the loading indicator first, so a tab
	 * shows it until its first page arrives.
	 */
	public abstract class AbsLoaderCallback<S> implements LoaderManager.LoaderCallbacks<List<S>> {
		/**
		 * Starts at -1, and reset() sets it back to -1.
		 */
		public int currentPage = -1;
		private MergeAdapter mAdapter = new MergeAdapter();
		private LoadAdapter mLoadAdapter = new LoadAdapter();
		/**
		 * True until a load for this tab finishes; onTabChanged calls initLoader only while it is
		 * true, so returning to a tab that has results does not fetch it again.
		 */
		public boolean loaderShouldReset = true;
		public boolean isLoading = false;
		public boolean hasReachedEnd = false;

		public AbsLoaderCallback() {
			mAdapter.addAdapter(mLoadAdapter);
		}

		@Override
		public abstract Loader<List<S>> onCreateLoader(int id, Bundle args);

		@Override
		public void onLoadFinished(Loader<List<S>> loader, List<S> data) {
			Log.d("AbsTabletVideosFragment", "onLoadFinished");
			// Cleared on every delivery, including an empty one, so an empty tab is not loaded
			// again by switching tabs.
			loaderShouldReset = false;

			/** Remove loading indicator */
			mAdapter.removeAdapter(mLoadAdapter);

			// A null or empty page marks the end and blocks the loadNext methods. The no-results
			// placeholder is added only when nothing else is in the adapter. For example, an empty
			// third page after 40 items leaves a count of 40 and adds no placeholder.
			if (data != null && data.size() > 0) {
				onLoaderFinished(loader, data);
			} else {
				hasReachedEnd = true;
				if (mAdapter.getCount() == 0) {
					mAdapter.addAdapter(new NoResultsAdapter(NoResultsAdapter.NoResultsType.TV));
					// The placeholder uses one full-width column; reset() gives the columns back.
					mTabbedGridView.getViewForTab(getTabName()).setNumColumns(1);
				}
			}

			// Cleared after the adapter is updated, which lets this tab's scroll listener ask for
			// another page.
			isLoading = false;

			mAdapter.notifyDataSetChanged();
		}

		public abstract void onLoaderFinished(Loader<List<S>> loader, List<S> data);

		@Override
		public void onLoaderReset(Loader<List<S>> loader) {
			Log.d("AbsTabletVideosFragment", "onLoaderReset");
			// Lets the subclass clear the items it adds to the adapter.
			resetDataAdapter();
		}

		/**
		 * Adds the loading indicator as the last item. It is called before restartLoader, and
		 * onLoadFinished removes it again.
		 */
		public void startLoading() {
			isLoading = true;
			mAdapter.addAdapter(mLoadAdapter);
			mAdapter.notifyDataSetChanged();
		}

		/**
		 * Sets the tab back to its first-load state. The order matters: flags and page first, then
		 * the data, columns and a new adapter, and startLoading last so the indicator goes into
		 * the new adapter.
		 */
		public void reset() {
			loaderShouldReset = true;
			hasReachedEnd = false;
			currentPage = -1;
			resetDataAdapter();
			// Gives back the columns that a tab with no results gave up.
			mTabbedGridView.getViewForTab(getTabName()).setNumColumns(getActivity().getResources().getInteger(R.integer.gridview_num_columns));
			// The new adapter drops any no-results placeholder, but the grid still holds the old
			// one until the caller binds getAdapter() again, as reloadFragment does.
			mAdapter = new MergeAdapter();
			startLoading();
		}

		public MergeAdapter getAdapter() {
			return mAdapter;
		}

		public abstract void resetDataAdapter();
		public abstract String getTabName();
	}
	
	/**
	 * Called many times, and flags set through one call are read through the next. Each getter
	 * must therefore return the same instance every time.
	 */
	public abstract AbsLoaderCallback<T> getRecentCallback();
	public abstract AbsLoaderCallback<T2> getPopularCallback();
	public abstract AbsLoaderCallback<T2> getAllCallback();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		View v = inflater.inflate(R.layout.fragment_videos_tablet, container, false);

		mTabbedGridView = (TabbedGridView) v.findViewById(R.id.tabbedGridView);
		mTabbedGridView.setListener(this);

		// The tabs are added in this order, so positions 0, 1 and 2 match the switch cases in
		// onResume, onTabChanged and reloadFragment.
		mTabbedGridView.addTab(getString(R.string.tab_videos_recent));
		mTabbedGridView.addTab(getString(R.string.tab_videos_popular));
		mTabbedGridView.addTab(getString(R.string.tab_videos_all));

		mTabbedGridView.getViewForTab(getString(R.string.tab_videos_recent)).setNumColumns(getActivity().getResources().getInteger(R.integer.gridview_num_columns));
		mTabbedGridView.getViewForTab(getString(R.string.tab_videos_popular)).setNumColumns(getActivity().getResources().getInteger(R.integer.gridview_num_columns));
		mTabbedGridView.getViewForTab(getString(R.string.tab_videos_all)).setNumColumns(getActivity().getResources().getInteger(R.integer.gridview_num_columns));

		mTabbedGridView.getViewForTab(getString(R.string.tab_videos_recent)).setAdapter(getRecentCallback().getAdapter());
		mTabbedGridView.getViewForTab(getString(R.string.tab_videos_popular)).setAdapter(getPopularCallback().getAdapter());
		mTabbedGridView.getViewForTab(getString(R.string.tab_videos_all)).setAdapter(getAllCallback().getAdapter());

		mTabbedGridView.getViewForTab(getString(R.string.tab_videos_recent)).setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Fires when the last item is visible and no load is pending. For example, total
				// 40, visible 12 and first 28 gives 40 - 12 = 28 <= 28, so a load starts. Setting
				// isLoading first stops the next scroll calls from firing again before the load
				// begins.
				if ((totalItemCount - visibleItemCount) <= firstVisibleItem && visibleItemCount <= totalItemCount && !getRecentCallback().isLoading) {
					getRecentCallback().isLoading = true;
					loadNextRecentPage();
				}

			}
		});

		mTabbedGridView.getViewForTab(getString(R.string.tab_videos_popular)).setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if ((totalItemCount - visibleItemCount) <= firstVisibleItem && visibleItemCount <= totalItemCount && !getPopularCallback().isLoading) {
					getPopularCallback().isLoading = true;
					loadNextPopularPage();
				}

			}
		});

		mTabbedGridView.getViewForTab(getString(R.string.tab_videos_all)).setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if ((totalItemCount - visibleItemCount) <= firstVisibleItem && visibleItemCount <= totalItemCount && !getAllCallback().isLoading) {
					getAllCallback().isLoading = true;
					loadNextAllPage();
				}

			}
		});

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();

		Log.d(TAG, "onResume");
		
		// Every tab is marked as loading so scroll calls from the newly laid-out grids start no
		// pages. For each tab the flag stays set until its loader delivers.
		getRecentCallback().isLoading = true;
		getPopularCallback().isLoading = true;
		getAllCallback().isLoading = true;

		LoaderManager.enableDebugLogging(true);
		// Only the selected tab loads here. Its flag is cleared so onTabChanged will not
		// initLoader it again. The other tabs keep loaderShouldReset true and load on their first
		// visit.
		switch (mTabbedGridView.getSelectedTabPosition()) {
			case 0:
				getRecentCallback().loaderShouldReset = false;
				getLoaderManager().initLoader(LOADER_RECENT, getVideoFragmentArgs(), getRecentCallback());
				break;

			case 1:
				getPopularCallback().loaderShouldReset = false;
				getLoaderManager().initLoader(LOADER_POPULAR, getVideoFragmentArgs(), getPopularCallback());
				break;

			case 2:
				getAllCallback().loaderShouldReset = false;
				getLoaderManager().initLoader(LOADER_ALL, getVideoFragmentArgs(), getAllCallback());
				break;

			default:
				break;
		}
	}

	/**
	 * Does nothing but clear isLoading when the end is reached, so later scrolls just log again.
	 * Otherwise it adds the indicator and restarts the loader with the current filter args.
	 */
	public void loadNextRecentPage() {		
		if (!getRecentCallback().hasReachedEnd) {
			Log.d(TAG, "loadNextRecentPage");

			getRecentCallback().startLoading();
			getLoaderManager().restartLoader(LOADER_RECENT, getVideoFragmentArgs(), getRecentCallback());
		} else {
			Log.d(TAG, "end has been reached.");
			getRecentCallback().isLoading = false;
		}
	}
	
	public void loadNextPopularPage() {
		if (!getPopularCallback().hasReachedEnd) {
			Log.d(TAG, "loadNextPopularPage");

			getPopularCallback().startLoading();
			getLoaderManager().restartLoader(LOADER_POPULAR, getVideoFragmentArgs(), getPopularCallback());
		} else {
			Log.d(TAG, "end has been reached.");
			getPopularCallback().isLoading = false;
		}
	}
	
	public void loadNextAllPage() {
		if (!getAllCallback().hasReachedEnd) {
			Log.d(TAG, "loadNextAllPage");

			getAllCallback().startLoading();
			getLoaderManager().restartLoader(LOADER_ALL, getVideoFragmentArgs(), getAllCallback());
		} else {
	         Log.d(TAG, "end has been reached.");
	         getAllCallback().isLoading = false;
		}
	}

	@Override
	public void onTabChanged(int tab) {
		// initLoader reuses a loader that already exists under the same id, so this only starts a
		// tab that has not loaded since creation or reset.
		switch (tab) {
			case 0:
				if (getRecentCallback().loaderShouldReset) {
					getLoaderManager().initLoader(LOADER_RECENT, getVideoFragmentArgs(), getRecentCallback());
				}
				break;

			case 1:
				if (getPopularCallback().loaderShouldReset) {
					getLoaderManager().initLoader(LOADER_POPULAR, getVideoFragmentArgs(), getPopularCallback());
				}
				break;

			case 2:
				if (getAllCallback().loaderShouldReset) {
					getLoaderManager().initLoader(LOADER_ALL, getVideoFragmentArgs(), getAllCallback());
				}
				break;

			default:
				break;
		}
	}
	
	/**
	 * Used when filters change. The current tab is read before any reset so the right loader is
	 * restarted at the end.
	 */
	public void reloadFragment() {
		int activeTab = mTabbedGridView.getSelectedTabPosition();
		Log.d(TAG, "reloadFragment: " + activeTab);

		// The old loaders go, so a tab not selected gets a loader with the new filters from its
		// next onTabChanged.
		getLoaderManager().destroyLoader(LOADER_RECENT);
		getLoaderManager().destroyLoader(LOADER_POPULAR);
		getLoaderManager().destroyLoader(LOADER_ALL);

		// reset() gives each callback a new adapter and sets loaderShouldReset to true, so tabs
		// that are not selected are loaded on their next visit.
		getRecentCallback().reset();
		getPopularCallback().reset();
		getAllCallback().reset();

		// The adapters are bound again because reset() replaced them.
		mTabbedGridView.getViewForTab(getString(R.string.tab_videos_recent)).setAdapter(getRecentCallback().getAdapter());
		mTabbedGridView.getViewForTab(getString(R.string.tab_videos_popular)).setAdapter(getPopularCallback().getAdapter());
		mTabbedGridView.getViewForTab(getString(R.string.tab_videos_all)).setAdapter(getAllCallback().getAdapter());

		switch (activeTab) {
			case 0:
				getLoaderManager().restartLoader(LOADER_RECENT, getVideoFragmentArgs(), getRecentCallback());
				break;

			case 1:
				getLoaderManager().restartLoader(LOADER_POPULAR, getVideoFragmentArgs(), getPopularCallback());
				break;

			case 2:
				getLoaderManager().restartLoader(LOADER_ALL, getVideoFragmentArgs(), getAllCallback());
				break;

			default:
				break;
		}

	}

	/**
	 * Builds new args on each call from the application's current filters and the user's video
	 * quality, so each restart uses the latest values. nid is -1 when the fragment has no
	 * arguments or no nid.
	 */
	private Bundle getVideoFragmentArgs() {
		Bundle args = new Bundle();
		args.putString("filter_rating", ((FunimationApplication) getActivity().getApplicationContext()).getFilterVideosMaturity());
		args.putString("filter_genre", ((FunimationApplication) getActivity().getApplicationContext()).getFilterVideosGenre());
		args.putString("filter_lang", ((FunimationApplication) getActivity().getApplicationContext()).getFilterVideosLanguage());
		args.putString("filter_quality", FunimationApplication.getApi().getUserVideoQuality().name());
		args.putInt("nid", getArguments() != null ? getArguments().getInt("nid", -1) : -1);

		return args;
	}
}
