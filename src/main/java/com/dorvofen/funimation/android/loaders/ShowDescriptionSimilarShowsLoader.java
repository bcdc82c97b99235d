/*
 * Passes the "show_nids" integer list from the arguments, together with LIMIT, to the shared API's
 * similar-shows query, so the request never asks for more than five shows.
 */
package com.dorvofen.funimation.android.loaders;

import android.content.Context;
import android.os.Bundle;

import com.dorvofen.funimation.android.FunimationApplication;
import com.dorvofen.funimation.android.models.Show;
import com.dorvofen.funimation.android.util.FunimationGenericLoader;

import java.util.List;

/**
 * Loads the first similar shows of one show, whose NIDs are the "show_nids" argument.
 */
public class ShowDescriptionSimilarShowsLoader extends FunimationGenericLoader<List<Show>> {
	// The show details screen shows this many; more NIDs add its "load more" link.
	private static final int LIMIT = 5;

	public ShowDescriptionSimilarShowsLoader(Context context, Bundle arguments) {
		super(context, arguments);
	}

	@Override
	public List<Show> loadInBackground() {
		return FunimationApplication.getApi().getSimilarShows(getArguments().getIntegerArrayList("show_nids"), LIMIT);
	}
}
