package com.dorvofen.funimation.android.adapters;

/**
 * Shows a single "no results" row in place of an empty list of the user's shows.
 */
public class EmptyMyShowsAdapter extends NoResultsAdapter {

	public EmptyMyShowsAdapter() {
		super(NoResultsType.TV);
	}
}
