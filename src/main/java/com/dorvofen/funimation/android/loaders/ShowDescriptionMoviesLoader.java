/*
 * Loads a show's movies off the main thread for the show-description screen. It takes the show's
 * node ID under "nid" from the loader arguments and asks the shared API object for that show's
 * movies, capped at the tablet_video_content_limit resource.
 */
package com.dorvofen.funimation.android.loaders;

import android.content.Context;
import android.os.Bundle;

import com.dorvofen.funimation.android.FunimationApplication;
import com.dorvofen.funimation.android.free.R;
import com.dorvofen.funimation.android.models.Movie;
import com.dorvofen.funimation.android.util.FunimationGenericLoader;
import com.dorvofen.libs.util.helpers.Log;

import java.util.List;

public class ShowDescriptionMoviesLoader extends FunimationGenericLoader<List<Movie>> {
	private static final String TAG = "ShowDescriptionMoviesLoader";
	
	public ShowDescriptionMoviesLoader(Context context, Bundle arguments) {
		super(context, arguments);
	}

	@Override
	public List<Movie> loadInBackground() {
		Log.d(TAG, "loadInBackground");
		int nodeID = getArguments().getInt("nid", -1);
		// A missing "nid" yields the -1 default, and the loader then returns null rather than an
		// empty list.
		if(nodeID == -1){
			Log.d(TAG, "bailing out, no show NID");
			return null;
		} else {
			return FunimationApplication.getApi().getShowDescriptionMovies(nodeID, getContext().getResources().getInteger(R.integer.tablet_video_content_limit));
		}
	}
	
}
