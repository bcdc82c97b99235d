package com.dorvofen.funimation.android.activity;

import android.os.Bundle;

import com.dorvofen.funimation.android.free.R;

/**
 * Shows a placeholder screen for a feature that is not yet implemented.
 *
 */
public class TempInfoActivity extends FunimationActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only sets the layout; no intent extras are read.
		setContentView(R.layout.activity_to_be_implemented);
	}

}
