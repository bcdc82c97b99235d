/*
 * Reads only the "page" argument, at load time, and asks the shared API for that page of shows
 * streaming now. A missing "page" reads as 0, the first page.
 */
package com.dorvofen.funimation.android.loaders;

import android.content.Context;
import android.os.Bundle;

import com.dorvofen.funimation.android.FunimationApplication;
import com.dorvofen.funimation.android.models.Show;
import com.dorvofen.funimation.android.util.FunimationGenericLoader;

import java.util.List;

/**
 * Loads one page of the shows streaming now. The "page" argument (from 0) picks the page.
 */
public class StreamingAvailableNowLoader extends FunimationGenericLoader<List<Show>> {
	public StreamingAvailableNowLoader(Context context, Bundle arguments) {
		super(context, arguments);
	}

	@Override
	public List<Show> loadInBackground() {
		return FunimationApplication.getApi().getStreamingAvailableNow(getArguments().getInt("page"));
	}
}
