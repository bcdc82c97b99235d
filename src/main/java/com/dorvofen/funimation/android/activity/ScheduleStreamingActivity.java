package com.dorvofen.funimation.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The menus' way into the schedule: opens ScheduleActivity, the schedule screen, on its streaming
 * list, with this intent's flags and extras. The menus and the product details recognise the
 * schedule by that activity.
 */
public class ScheduleStreamingActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(getIntent()).setClass(this, ScheduleActivity.class));
		finish();
	}
}
