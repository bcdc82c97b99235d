/*
 * Runs the all-clips query with every filter and the page that AbsVideosLoader read from the
 * arguments, and returns that one page.
 */
package com.dorvofen.funimation.android.loaders;

import android.content.Context;
import android.os.Bundle;

import com.dorvofen.funimation.android.models.Clip;

import java.util.List;

/**
 * Loads one page of all clips.
 */
public class ClipsAllLoader extends AbsVideosLoader<Clip> {
	public ClipsAllLoader(Context context, Bundle arguments) {
		super(context, arguments);
	}

	@Override
	public List<Clip> loadInBackground() {
		return api().getAllClips(mNid, mRating, mGenre, mLanguage, mQuality, mSearch, mPage);
	}
}
