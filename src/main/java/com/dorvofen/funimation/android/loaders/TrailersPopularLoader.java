/*
 * Runs the popular-trailers query with every filter and the page that AbsVideosLoader read from
 * the arguments, and returns that one page.
 */
package com.dorvofen.funimation.android.loaders;

import android.content.Context;
import android.os.Bundle;

import com.dorvofen.funimation.android.models.Trailer;

import java.util.List;

/**
 * Loads one page of trailers, most popular first.
 */
public class TrailersPopularLoader extends AbsVideosLoader<Trailer> {
	public TrailersPopularLoader(Context context, Bundle arguments) {
		super(context, arguments);
	}

	@Override
	public List<Trailer> loadInBackground() {
		return api().getPopularTrailers(mNid, mRating, mGenre, mLanguage, mQuality, mSearch, mPage);
	}
}
