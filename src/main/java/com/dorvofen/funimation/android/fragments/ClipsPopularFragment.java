/*
 * Binds the paged video tab to ClipsPopularLoader for loading and ClipAdapter for display.
 */
package com.dorvofen.funimation.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.dorvofen.funimation.android.adapters.ClipAdapter;
import com.dorvofen.funimation.android.adapters.VideoAdapter;
import com.dorvofen.funimation.android.loaders.ClipsPopularLoader;
import com.dorvofen.funimation.android.models.Clip;

import java.util.List;

/**
 * Popular tab of the handset clips screen.
 */
public class ClipsPopularFragment extends AbsVideosListFragment<Clip> {

	@Override
	protected AsyncTaskLoader<List<Clip>> createLoader(Context context, Bundle args) {
		// A new loader is built for each page, and only its loadInBackground is used.
		return new ClipsPopularLoader(context, args);
	}

	@Override
	protected VideoAdapter<Clip> createAdapter(List<Clip> data) {
		// Receives the first page only; later pages are appended through addItems.
		return new ClipAdapter(getActivity(), data);
	}
}
