/*
 * Runs the popular-clips query with every filter and the page that AbsVideosLoader read from the
 * arguments, and returns that one page.
 */
package com.dorvofen.funimation.android.loaders;

import android.content.Context;
import android.os.Bundle;

import com.dorvofen.funimation.android.models.Clip;

import java.util.List;

/**
 * Loads one page of clips, most popular first.
 */
public class ClipsPopularLoader extends AbsVideosLoader<Clip> {
	public ClipsPopularLoader(Context context, Bundle arguments) {
		super(context, arguments);
	}

	@Override
	public List<Clip> loadInBackground() {
		return api().getPopularClips(mNid, mRating, mGenre, mLanguage, mQuality, mSearch, mPage);
	}
}
