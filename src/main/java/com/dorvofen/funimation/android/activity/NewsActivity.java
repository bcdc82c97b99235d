package com.dorvofen.funimation.android.activity;

import android.os.Bundle;

import com.dorvofen.funimation.android.fragments.FunimationNewsListFragment;
import com.dorvofen.funimation.android.free.R;

/**
 * The news list (FunimationNewsListFragment) under the app's menu.
 */
public class NewsActivity extends FunimationActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_placeholder, new FunimationNewsListFragment()).commit();
		}
	}
}
