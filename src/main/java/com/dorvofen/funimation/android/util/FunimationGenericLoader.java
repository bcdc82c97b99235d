/*
 * Caches its last delivered result, so a restarted loader delivers it at once instead of loading
 * again. Subclasses supply loadInBackground; the start, stop and reset steps are wired here.
 */
package com.dorvofen.funimation.android.util;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Base of the app's loaders: keeps the arguments it was created with and its last result, which it
 * hands back on a restart instead of loading again.
 */
public abstract class FunimationGenericLoader<T> extends AsyncTaskLoader<T> {
	private final Bundle mArguments;
	private T mData;

	public FunimationGenericLoader(Context context) {
		this(context, null);
	}

	public FunimationGenericLoader(Context context, Bundle arguments) {
		super(context);
		mArguments = arguments;
	}

	/** The arguments given to the constructor; may be null. */
	public Bundle getArguments() {
		return mArguments;
	}

	@Override
	public void deliverResult(T data) {
		// The result is cached even while the loader is stopped, so it is delivered on the next
		// start.
		mData = data;
		if (isStarted()) {
			super.deliverResult(data);
		}
	}

	@Override
	protected void onStartLoading() {
		if (mData != null) {
			deliverResult(mData);
		}
		// A cached result is reloaded only after a content change; a first start with no data
		// always loads.
		if (mData == null || takeContentChanged()) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();
		// Clearing the cache after a reset makes the next start load afresh.
		mData = null;
	}
}
