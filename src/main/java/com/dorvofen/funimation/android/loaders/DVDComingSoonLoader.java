/*
 * Reads only the "page" argument, at load time rather than in the constructor, and asks the shared
 * API for that page of products coming soon. A missing "page" reads as 0, the first page.
 */
package com.dorvofen.funimation.android.loaders;

import android.content.Context;
import android.os.Bundle;

import com.dorvofen.funimation.android.FunimationApplication;
import com.dorvofen.funimation.android.models.Product;
import com.dorvofen.funimation.android.util.FunimationGenericLoader;

import java.util.List;

/**
 * Loads one page of the DVDs coming soon. The "page" argument (from 0) picks the page.
 */
public class DVDComingSoonLoader extends FunimationGenericLoader<List<Product>> {
	public DVDComingSoonLoader(Context context, Bundle arguments) {
		super(context, arguments);
	}

	@Override
	public List<Product> loadInBackground() {
		return FunimationApplication.getApi().getDVDsComingSoon(getArguments().getInt("page"));
	}
}
