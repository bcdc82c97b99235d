/*
 * Binds the paged video tab to EpisodeRecentLoader for loading and EpisodeAdapter for display.
 */
package com.dorvofen.funimation.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.dorvofen.funimation.android.adapters.EpisodeAdapter;
import com.dorvofen.funimation.android.adapters.VideoAdapter;
import com.dorvofen.funimation.android.loaders.EpisodeRecentLoader;
import com.dorvofen.funimation.android.models.Episode;

import java.util.List;

/**
 * Recent tab of the handset episodes screen.
 */
public class EpisodesRecentFragment extends AbsVideosListFragment<Episode> {

	@Override
	protected AsyncTaskLoader<List<Episode>> createLoader(Context context, Bundle args) {
		// A new loader is built for each page, and only its loadInBackground is used.
		return new EpisodeRecentLoader(context, args);
	}

	@Override
	protected VideoAdapter<Episode> createAdapter(List<Episode> data) {
		// Receives the first page only; later pages are appended through addItems.
		return new EpisodeAdapter(getActivity(), data);
	}
}
