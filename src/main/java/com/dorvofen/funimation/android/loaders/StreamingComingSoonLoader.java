/*
 * Reads only the "page" argument, at load time, and asks the shared API for that page of streaming
 * titles coming soon. A missing "page" reads as 0, the first page.
 */
package com.dorvofen.funimation.android.loaders;

import android.content.Context;
import android.os.Bundle;

import com.dorvofen.funimation.android.FunimationApplication;
import com.dorvofen.funimation.android.models.StreamingTitle;
import com.dorvofen.funimation.android.util.FunimationGenericLoader;

import java.util.List;

/**
 * Loads one page of the titles that start streaming soon. The "page" argument (from 0) picks the page.
 */
public class StreamingComingSoonLoader extends FunimationGenericLoader<List<StreamingTitle>> {
	public StreamingComingSoonLoader(Context context, Bundle arguments) {
		super(context, arguments);
	}

	@Override
	public List<StreamingTitle> loadInBackground() {
		return FunimationApplication.getApi().getStreamingComingSoon(getArguments().getInt("page"));
	}
}
