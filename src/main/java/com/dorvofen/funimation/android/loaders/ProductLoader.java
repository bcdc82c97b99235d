/*
 * Unlike the other loaders, this one takes the NID as a constructor parameter instead of reading
 * it from an argument bundle. It keeps the NID in a field and passes it to the shared API when the
 * background load runs.
 */
package com.dorvofen.funimation.android.loaders;

import android.content.Context;

import com.dorvofen.funimation.android.FunimationApplication;
import com.dorvofen.funimation.android.models.Product;
import com.dorvofen.funimation.android.util.FunimationGenericLoader;

/**
 * Loads one product by NID; null when the server has none.
 */
public class ProductLoader extends FunimationGenericLoader<Product> {
	private final int mNid;

	public ProductLoader(Context context, int nid) {
		super(context);
		mNid = nid;
	}

	@Override
	public Product loadInBackground() {
		return FunimationApplication.getApi().getProduct(mNid);
	}
}
