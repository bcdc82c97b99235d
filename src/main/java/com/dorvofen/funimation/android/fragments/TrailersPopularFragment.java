/*
 * Popular tab of the trailers screen: the base list calls createLoader with its argument bundle to
 * get a TrailersPopularLoader, then shows the loaded trailers through a TrailerAdapter.
 */
package com.dorvofen.funimation.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.dorvofen.funimation.android.adapters.TrailerAdapter;
import com.dorvofen.funimation.android.adapters.VideoAdapter;
import com.dorvofen.funimation.android.loaders.TrailersPopularLoader;
import com.dorvofen.funimation.android.models.Trailer;

import java.util.List;

/**
 * Popular tab of the handset trailers screen.
 */
public class TrailersPopularFragment extends AbsVideosListFragment<Trailer> {

	@Override
	protected AsyncTaskLoader<List<Trailer>> createLoader(Context context, Bundle args) {
		// args carries the filter and page keys that AbsVideosLoader reads.
		return new TrailersPopularLoader(context, args);
	}

	@Override
	protected VideoAdapter<Trailer> createAdapter(List<Trailer> data) {
		return new TrailerAdapter(getActivity(), data);
	}
}
