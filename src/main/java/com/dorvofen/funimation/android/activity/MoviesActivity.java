package com.dorvofen.funimation.android.activity;

import com.dorvofen.funimation.android.free.R;

/**
 * A show's movies ("nid", titled by "title") under Recent, Popular and All tabs: the videos
 * screen fixed to movies.
 */
public class MoviesActivity extends VideosActivity {

	@Override
	protected void setupNavigation() {
		getSupportActionBar().setTitle(R.string.tab_showdetails_movies);
		getSupportActionBar().setSubtitle(getIntent().getStringExtra(EXTRA_TITLE));
		showVideos(TYPE_MOVIES);
	}
}
