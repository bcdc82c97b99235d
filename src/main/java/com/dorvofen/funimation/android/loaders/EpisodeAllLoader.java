/*
 * Runs the all-episodes query with every filter, the page and the streaming flag that
 * AbsVideosLoader read from the arguments, and returns that one page.
 */
package com.dorvofen.funimation.android.loaders;

import android.content.Context;
import android.os.Bundle;

import com.dorvofen.funimation.android.models.Episode;

import java.util.List;

/**
 * Loads one page of all episodes.
 */
public class EpisodeAllLoader extends AbsVideosLoader<Episode> {
	public EpisodeAllLoader(Context context, Bundle arguments) {
		super(context, arguments);
	}

	@Override
	public List<Episode> loadInBackground() {
		return api().getAllEpisodes(mNid, mRating, mGenre, mLanguage, mQuality, mSearch, mPage, mStreaming);
	}
}
