/*
 * Reads "nid" at load time and fetches that single show from the shared API.
 */
package com.dorvofen.funimation.android.loaders;

import android.content.Context;
import android.os.Bundle;

import com.dorvofen.funimation.android.FunimationApplication;
import com.dorvofen.funimation.android.models.Show;
import com.dorvofen.funimation.android.util.FunimationGenericLoader;

/**
 * Loads one similar show, identified by the "nid" argument; null when there is none.
 */
public class SimilarShowsSingleLoader extends FunimationGenericLoader<Show> {
	public SimilarShowsSingleLoader(Context context, Bundle arguments) {
		super(context, arguments);
	}

	@Override
	public Show loadInBackground() {
		int nodeID = getArguments().getInt("nid", -1);
		// -1 is the default for a missing "nid". For example, an empty bundle returns null at once
		// and makes no request.
		return nodeID == -1 ? null : FunimationApplication.getApi().getShowById(nodeID);
	}
}
