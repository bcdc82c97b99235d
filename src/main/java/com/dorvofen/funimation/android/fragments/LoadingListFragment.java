/*
 * Every page, including the first, comes from the same loader id 0, restarted once per page. Each
 * run calls loadInBackground, which reads getPage(). onLoadFinished advances the page and clears
 * mLoading. onScroll requests the next page only while nothing is loading and the end has not been
 * reached, so pages arrive strictly in order.
 */
package com.dorvofen.funimation.android.fragments;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.dorvofen.funimation.android.adapters.LoadAdapter;
import com.dorvofen.funimation.android.adapters.NoResultsAdapter;
import com.dorvofen.funimation.android.util.FunimationGenericLoader;
import com.dorvofen.libs.util.helpers.Log;

import java.util.List;

/**
 * List filled page by page in the background. loadInBackground() returns the page getPage() names;
 * the first page becomes the list's adapter (getAdapter) and each later page, loaded when the list
 * is scrolled to its end, goes to updateAdapter. An empty first page shows getNoResultsAdapter(),
 * and a page that adds no rows ends the paging.
 */
public abstract class LoadingListFragment<T> extends FunimationListFragment implements
		LoaderManager.LoaderCallbacks<List<T>>, AbsListView.OnScrollListener {
	private static final String TAG = "LoadingListFragment";

	/**
	 * Null until a non-empty first page arrives. It stays null after an empty first page, which
	 * keeps onScroll from paging.
	 */
	private BaseAdapter mAdapter;
	/**
	 * Read from the loader thread through getPage(). It advances after every delivery, even an
	 * empty one.
	 */
	private int mPage;
	/**
	 * Set before each restartLoader and cleared in onLoadFinished, so at most one page is
	 * requested at a time.
	 */
	private boolean mLoading;
	private boolean mEndReached;
	private boolean mOverScrolled;
	private int mScrollState = SCROLL_STATE_IDLE;

	/**
	 * Runs on the loader's thread.
	 */
	public abstract List<T> loadInBackground();

	public abstract BaseAdapter getAdapter(List<T> data);

	/**
	 * Adds a later page to the adapter that getAdapter returned.
	 */
	public abstract void updateAdapter(List<T> data);

	public BaseAdapter getNoResultsAdapter() {
		return new NoResultsAdapter();
	}

	/**
	 * Called once the first page is on screen.
	 */
	public void onLoaderFinished() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Set before the first load so that onScroll can page once rows exist.
		getListView().setOnScrollListener(this);
		// The instance is retained, so after a rotation its pages are shown again without a load.
		if (mAdapter != null) {
			setListAdapter(mAdapter);
		} else {
			resetLoadingList();
		}
	}

	/**
	 * Drops the loaded pages and loads the list again from its first page.
	 */
	public void resetLoadingList() {
		Log.d(TAG, "resetLoadingList");
		mAdapter = null;
		mPage = 0;
		mEndReached = false;
		// Set before the restart so a scroll event in between cannot start a second load.
		mLoading = true;
		// A placeholder adapter stays until the first page arrives.
		setListAdapter(new LoadAdapter());
		// Restarting id 0 replaces any load still running for an older list.
		getLoaderManager().restartLoader(0, null, this);
	}

	/**
	 * The page loadInBackground is to return, from 0.
	 */
	protected int getPage() {
		return mPage;
	}

	protected String getStringArgument(String key, String defaultValue, Bundle args) {
		String value = args.getString(key);
		return value != null ? value : defaultValue;
	}

	/**
	 * One of AbsListView.OnScrollListener's SCROLL_STATE_ values.
	 */
	public int getScrollState() {
		return mScrollState;
	}

	/**
	 * True while the list is scrolled to its end.
	 */
	public boolean isOverScrolled() {
		return mOverScrolled;
	}

	@Override
	public Loader<List<T>> onCreateLoader(int id, Bundle args) {
		// args is always null here; the page and filters come from loadInBackground itself.
		return new FunimationGenericLoader<List<T>>(getActivity(), args) {
			@Override
			public List<T> loadInBackground() {
				return LoadingListFragment.this.loadInBackground();
			}
		};
	}

	@Override
	public void onLoadFinished(Loader<List<T>> loader, List<T> data) {
		Log.d(TAG, "onLoadFinished page " + mPage);
		mLoading = false;
		if (mAdapter == null) {
			// A null or empty first page shows the no-results adapter and stops paging.
			mEndReached = data == null || data.isEmpty();
			mAdapter = mEndReached ? null : getAdapter(data);
			setListAdapter(mEndReached ? getNoResultsAdapter() : mAdapter);
			onLoaderFinished();
		} else {
			// Rows are counted before and after the page is added. With 20 rows and a page that
			// adds none, the count stays 20, so the end is reached. A null page counts the same
			// way.
			int count = mAdapter.getCount();
			if (data != null) {
				updateAdapter(data);
			}
			mEndReached = mAdapter.getCount() == count;
			mAdapter.notifyDataSetChanged();
		}
		// resetLoadingList is the only place that sets the page back to 0.
		mPage++;
	}

	@Override
	public void onLoaderReset(Loader<List<T>> loader) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// With first 12, visible 8 and total 20, 12 + 8 >= 20, so the list counts as scrolled to
		// its end.
		mOverScrolled = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
		// The next page loads once the last row is on screen, one page at a time.
		if (mOverScrolled && mAdapter != null && !mLoading && !mEndReached) {
			mLoading = true;
			getLoaderManager().restartLoader(0, null, this);
		}
	}
}
