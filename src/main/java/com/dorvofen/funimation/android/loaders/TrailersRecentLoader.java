/*
 * Runs the recent-trailers query with every filter and the page that AbsVideosLoader read from the
 * arguments, and returns that one page.
 */
package com.dorvofen.funimation.android.loaders;

import android.content.Context;
import android.os.Bundle;

import com.dorvofen.funimation.android.models.Trailer;

import java.util.List;

/**
 * Loads one page of trailers, newest first.
 */
public class TrailersRecentLoader extends AbsVideosLoader<Trailer> {
	public TrailersRecentLoader(Context context, Bundle arguments) {
		super(context, arguments);
	}

	@Override
	public List<Trailer> loadInBackground() {
		return api().getRecentTrailers(mNid, mRating, mGenre, mLanguage, mQuality, mSearch, mPage);
	}
}
