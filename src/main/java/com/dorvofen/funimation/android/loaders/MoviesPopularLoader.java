/*
 * Runs the popular-movies query with every filter and the page that AbsVideosLoader read from the
 * arguments, and returns that one page.
 */
package com.dorvofen.funimation.android.loaders;

import android.content.Context;
import android.os.Bundle;

import com.dorvofen.funimation.android.models.Movie;

import java.util.List;

/**
 * Loads one page of movies, most popular first.
 */
public class MoviesPopularLoader extends AbsVideosLoader<Movie> {
	public MoviesPopularLoader(Context context, Bundle arguments) {
		super(context, arguments);
	}

	@Override
	public List<Movie> loadInBackground() {
		return api().getPopularMovies(mNid, mRating, mGenre, mLanguage, mQuality, mSearch, mPage);
	}
}
