package com.dorvofen.funimation.android.activity;

import android.os.Bundle;

import com.dorvofen.funimation.android.fragments.ProductDetailsDialogFragment;
import com.dorvofen.funimation.android.free.R;

/**
 * One product's details, loaded by its "nid" extra and titled by "title", shown by
 * ProductDetailsDialogFragment in the screen rather than as a dialog.
 */
public class ProductDetailActivity extends FunimationActivity {
	private static final String TAG_PRODUCT_FRAG = "product_frag";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment);
		getSupportActionBar().setTitle(getIntent().getStringExtra(EXTRA_TITLE));
		if (savedInstanceState == null) {
			Bundle args = new Bundle();
			args.putInt(EXTRA_NID, getIntent().getIntExtra(EXTRA_NID, -1));
			args.putString(EXTRA_META, getIntent().getStringExtra(EXTRA_META));
			args.putBoolean(ProductDetailsDialogFragment.EXTRA_LOAD_REQUIRED, true);
			ProductDetailsDialogFragment productFrag = new ProductDetailsDialogFragment();
			productFrag.setArguments(args);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_placeholder, productFrag, TAG_PRODUCT_FRAG).commit();
		}
	}
}
