/*
 * The constructor turns a video list's argument bundle into final fields exactly once. Each
 * subclass's loadInBackground then only picks which API query to run with those fields. Rating,
 * genre and language strings pass through converter methods on the API class, while quality goes
 * through the enum's valueOf. api() gives subclasses the shared API object held by the application
 * class.
 */
package com.dorvofen.funimation.android.loaders;

import android.content.Context;
import android.os.Bundle;

import com.dorvofen.funimation.android.FunimationApplication;
import com.dorvofen.funimation.android.api.FunimationAPI;
import com.dorvofen.funimation.android.util.FunimationGenericLoader;

import java.util.List;

/**
 * Base of the video list loaders. Reads the arguments that the video lists send: "nid" (-1: every
 * show), "filter_rating", "filter_genre", "filter_lang", "filter_quality", "search_query", "page"
 * (from 0) and "streaming".
 */
public abstract class AbsVideosLoader<T> extends FunimationGenericLoader<List<T>> {
	protected final int mNid;
	protected final FunimationAPI.Rating mRating;
	protected final FunimationAPI.Genre mGenre;
	protected final FunimationAPI.Language mLanguage;
	protected final FunimationAPI.Quality mQuality;
	protected final String mSearch;
	protected final int mPage;
	protected final boolean mStreaming;

	public AbsVideosLoader(Context context, Bundle arguments) {
		super(context, arguments);
		// An absent "nid" becomes -1, which means every show.
		mNid = arguments.getInt("nid", -1);
		mRating = FunimationAPI.getRatingFromString(arguments.getString("filter_rating"));
		mGenre = FunimationAPI.getGenreFromString(arguments.getString("filter_genre"));
		mLanguage = FunimationAPI.getLanguageFromString(arguments.getString("filter_lang"));
		// A missing "filter_quality" defaults to ALL's own name, so valueOf receives "ALL". A
		// string that names no constant makes valueOf throw IllegalArgumentException.
		mQuality = FunimationAPI.Quality.valueOf(arguments.getString("filter_quality", FunimationAPI.Quality.ALL.name()));
		mSearch = arguments.getString("search_query");
		// A missing "page" reads as 0, the first page.
		mPage = arguments.getInt("page");
		// Only the episode loaders pass this flag to their queries.
		mStreaming = arguments.getBoolean("streaming", false);
	}

	protected static FunimationAPI api() {
		return FunimationApplication.getApi();
	}
}
