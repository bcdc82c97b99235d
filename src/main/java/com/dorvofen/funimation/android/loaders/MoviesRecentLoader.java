/*
 * Runs the recent-movies query with every filter and the page that AbsVideosLoader read from the
 * arguments, and returns that one page.
 */
package com.dorvofen.funimation.android.loaders;

import android.content.Context;
import android.os.Bundle;

import com.dorvofen.funimation.android.models.Movie;

import java.util.List;

/**
 * Loads one page of movies, newest first.
 */
public class MoviesRecentLoader extends AbsVideosLoader<Movie> {
	public MoviesRecentLoader(Context context, Bundle arguments) {
		super(context, arguments);
	}

	@Override
	public List<Movie> loadInBackground() {
		return api().getRecentMovies(mNid, mRating, mGenre, mLanguage, mQuality, mSearch, mPage);
	}
}
