/*
 * Builds the loader arguments for one video tab and loads each page synchronously through the
 * subclass's loader. The first page goes to the subclass's adapter, and later pages are appended
 * to that same adapter. Subclasses only choose the loader and the adapter type.
 */
package com.dorvofen.funimation.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;
import android.widget.BaseAdapter;

import com.dorvofen.funimation.android.FunimationApplication;
import com.dorvofen.funimation.android.adapters.NoResultsAdapter;
import com.dorvofen.funimation.android.adapters.VideoAdapter;

import java.util.List;

/**
 * One tab (Recent, Popular or All) of a handset video list, paged through the loader the subclass
 * names. The loader gets the tab's arguments ("nid", "streaming", "search_query") with the current
 * video filters and the page, the same keys the tablet video lists send.
 */
public abstract class AbsVideosListFragment<T> extends LoadingListFragment<T> {
	private VideoAdapter<T> mAdapter;

	protected abstract AsyncTaskLoader<List<T>> createLoader(Context context, Bundle args);

	protected abstract VideoAdapter<T> createAdapter(List<T> data);

	@Override
	public List<T> loadInBackground() {
		FunimationApplication app = FunimationApplication.getInstance();
		// A copy, so the filter and page keys are never written into the fragment's own arguments.
		Bundle args = new Bundle(getArguments());
		args.putString("filter_rating", app.getFilterVideosMaturity());
		args.putString("filter_genre", app.getFilterVideosGenre());
		args.putString("filter_lang", app.getFilterVideosLanguage());
		// Quality comes from the API's stored preference, the other filters from the application.
		args.putString("filter_quality", FunimationApplication.getApi().getUserVideoQuality().name());
		args.putInt("page", getPage());
		// The loader is never started by a LoaderManager; its loadInBackground runs directly on
		// the LoadingListFragment loader's thread.
		return createLoader(app, args).loadInBackground();
	}

	@Override
	public BaseAdapter getAdapter(List<T> data) {
		// Kept so updateAdapter appends to this adapter. LoadingListFragment calls getAdapter
		// before any updateAdapter.
		mAdapter = createAdapter(data);
		return mAdapter;
	}

	@Override
	public void updateAdapter(List<T> data) {
		mAdapter.addItems(data);
	}

	@Override
	public BaseAdapter getNoResultsAdapter() {
		return new NoResultsAdapter(NoResultsAdapter.NoResultsType.TV);
	}
}
