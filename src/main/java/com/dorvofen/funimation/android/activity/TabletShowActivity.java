/*
 * Hosts one ShowDetailFragment in a single placeholder for tablets that are not in landscape. A
 * landscape tablet finishes at once. Any configuration change finishes with RESULT_OK and back
 * finishes with RESULT_CANCELED, so the caller can tell the two apart. Clicking a show in the
 * fragment replaces it with that show's details on the back stack.
 */
package com.dorvofen.funimation.android.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.dorvofen.funimation.android.fragments.ShowDetailFragment;
import com.dorvofen.funimation.android.fragments.ShowsListFragment;
import com.dorvofen.funimation.android.free.R;
import com.dorvofen.funimation.android.models.Show;

public class TabletShowActivity extends FunimationActivity implements ShowsListFragment.ShowClickedListener {
	
	private static final String DETAIL_FRAG = "detail_frag";
	
	private ShowDetailFragment mShowDetailFrag;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_tablet_7inch);
		
		// The layout is already set, but a landscape tablet closes without adding any fragment.
		if(isTablet() && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			finish();
		} else if(savedInstanceState == null) {
			// On first creation the intent extras become the fragment's arguments. After
			// recreation the fragment manager restores the fragment, so it is found again by the
			// DETAIL_FRAG tag.
			mShowDetailFrag = new ShowDetailFragment();
			mShowDetailFrag.setArguments(getIntent().getExtras());
			mShowDetailFrag.setListener(this);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.fragment_tablet_placeholder, mShowDetailFrag, DETAIL_FRAG);
			ft.commit();
		} else {
			//recover from saved instance state
			mShowDetailFrag = (ShowDetailFragment)getSupportFragmentManager().findFragmentByTag(DETAIL_FRAG);
		}
		
	}
	
	
	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)  {
        super.onConfigurationChanged(newConfig);
        setResult(RESULT_OK);
        finish();
	}

	@Override
	public void onShowClicked(Show show, boolean needsToScroll) {
		ShowDetailFragment showDetailsFragment = new ShowDetailFragment();
		
		Bundle args = new Bundle();
		// Only the show's nid reaches the new fragment, under the key "nid".
		args.putInt("nid",show.getNID());
		showDetailsFragment.setArguments(args);
		showDetailsFragment.setListener(this);
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.fragment_tablet_placeholder, showDetailsFragment, DETAIL_FRAG);
		
		ft.addToBackStack(null);
		ft.commit();
	}


	@Override
	public void onShowListLoaded(Show firstShow) {
		// not used in the tablet version
	}
}
