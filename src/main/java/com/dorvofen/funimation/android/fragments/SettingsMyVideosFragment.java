/*
 * Gives a loading list its favorite videos: the fetch runs in loadInBackground, the result is
 * wrapped in a FavoriteVideoAdapter, and NoFavoriteVideosAdapter supplies the placeholder row.
 */
package com.dorvofen.funimation.android.fragments;

import android.widget.BaseAdapter;

import com.dorvofen.funimation.android.FunimationApplication;
import com.dorvofen.funimation.android.adapters.FavoriteVideoAdapter;
import com.dorvofen.funimation.android.adapters.NoFavoriteVideosAdapter;
import com.dorvofen.funimation.android.models.FavoriteVideo;

import java.util.List;

/**
 * The handset list of the user's favorite videos, or a placeholder row when there are none.
 */
public class SettingsMyVideosFragment extends LoadingListFragment<FavoriteVideo> {

	@Override
	public List<FavoriteVideo> loadInBackground() {
		// Returns the whole favorites list from the shared API object in one call, with no page
		// argument.
		return FunimationApplication.getApi().getFavoriteVideos();
	}

	@Override
	public BaseAdapter getAdapter(List<FavoriteVideo> data) {
		return new FavoriteVideoAdapter(getActivity(), data);
	}

	@Override
	public void updateAdapter(List<FavoriteVideo> data) {
		// The favorites come in one load, so a later page adds nothing.
	}

	@Override
	public BaseAdapter getNoResultsAdapter() {
		return new NoFavoriteVideosAdapter();
	}
}
