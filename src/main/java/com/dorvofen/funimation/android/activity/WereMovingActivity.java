package com.dorvofen.funimation.android.activity;

import com.dorvofen.funimation.android.free.R;
import com.dorvofen.funimation.android.views.RetireCountdownView;

/**
 * Notice before the app expires: how many days it has left, with the same button to the new app.
 */
public class WereMovingActivity extends WeveMovedActivity {

	@Override
	protected String getHeadline() {
		return getString(R.string.were_moving_title);
	}

	@Override
	protected String getMessage() {
		return getString(R.string.were_moving_message, RetireCountdownView.daysLeft());
	}
}
