/*
 * Runs the all-trailers query with every filter and the page that AbsVideosLoader read from the
 * arguments, and returns that one page.
 */
package com.dorvofen.funimation.android.loaders;

import android.content.Context;
import android.os.Bundle;

import com.dorvofen.funimation.android.models.Trailer;

import java.util.List;

/**
 * Loads one page of all trailers.
 */
public class TrailersAllLoader extends AbsVideosLoader<Trailer> {
	public TrailersAllLoader(Context context, Bundle arguments) {
		super(context, arguments);
	}

	@Override
	public List<Trailer> loadInBackground() {
		return api().getAllTrailers(mNid, mRating, mGenre, mLanguage, mQuality, mSearch, mPage);
	}
}
