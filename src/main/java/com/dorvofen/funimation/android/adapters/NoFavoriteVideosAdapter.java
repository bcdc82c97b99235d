/*
 * Fixes NoResultsAdapter to the TV type used by empty video tabs.
 */
package com.dorvofen.funimation.android.adapters;

/**
 * Shows a single "no results" row in place of an empty list of favorite videos.
 */
public class NoFavoriteVideosAdapter extends NoResultsAdapter {

	public NoFavoriteVideosAdapter() {
		super(NoResultsType.TV);
	}
}
