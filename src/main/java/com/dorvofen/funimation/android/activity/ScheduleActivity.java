package com.dorvofen.funimation.android.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.dorvofen.funimation.android.fragments.TabletScheduleDVDFragment;
import com.dorvofen.funimation.android.fragments.TabletScheduleStreamingFragment;
import com.dorvofen.funimation.android.free.R;

/**
 * The schedule: streaming titles, or DVD and Blu-ray products, picked in the action bar list, each
 * under Available Now and Coming Soon tabs. It opens on streaming.
 */
public class ScheduleActivity extends FunimationActivity implements ActionBar.OnNavigationListener {
	private static final String TAG_SCHEDULE_FRAG = "schedule_frag";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment);

		ArrayAdapter<CharSequence> list = new ArrayAdapter<CharSequence>(this, com.actionbarsherlock.R.layout.sherlock_spinner_item,
				getResources().getTextArray(R.array.schedule_menu));
		list.setDropDownViewResource(com.actionbarsherlock.R.layout.sherlock_spinner_dropdown_item);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		getSupportActionBar().setListNavigationCallbacks(list, this);
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// Position 0 is streaming, 1 DVD and Blu-ray, as in the schedule_menu array.
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_placeholder,
				itemPosition == 0 ? new TabletScheduleStreamingFragment() : new TabletScheduleDVDFragment(),
				TAG_SCHEDULE_FRAG).commit();
		return true;
	}
}
