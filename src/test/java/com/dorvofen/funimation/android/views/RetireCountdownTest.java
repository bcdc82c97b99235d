/*
 * Checks the countdown's day count against fixed end dates for the free and paid editions. With
 * the paid end date already past, the home screen is expected to show the last-day view, and a tap
 * on the countdown should open the app's store page.
 */
package com.dorvofen.funimation.android.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.dorvofen.funimation.android.AppTestCase;
import com.dorvofen.funimation.android.FunimationApplication;
import com.dorvofen.funimation.android.activity.FeaturedImagesActivity;
import com.dorvofen.funimation.android.free.R;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The retire countdown, its day count and its last-day switch. */
public class RetireCountdownTest extends AppTestCase {
	@Test
	public void freeEditionCountsTheDaysToItsEnd() {
		// The expected count runs from today to the end date, so it is negative once that date has
		// passed.
		assertEquals(-ChronoUnit.DAYS.between(LocalDate.of(2016, 2, 25), LocalDate.now()), RetireCountdownView.daysLeft());
	}

	@Test
	public void paidEditionShowsTheLastDayThatOpensTheStore() throws Exception {
		// The static edition flag is switched by reflection so the view takes the paid path. The
		// finally block switches it back so later tests see the free edition again.
		Field paid = FunimationApplication.class.getDeclaredField("sPaidApp");
		paid.setAccessible(true);
		paid.set(null, true);
		try {
			assertEquals(-ChronoUnit.DAYS.between(LocalDate.of(2016, 5, 15), LocalDate.now()), RetireCountdownView.daysLeft());
			FeaturedImagesActivity home = Robolectric.buildActivity(FeaturedImagesActivity.class).setup().get();
			shadowOf(home).getNextStartedActivity(); // the expiry check's screen
			View countdown = home.findViewById(R.id.retire_countdown);
			assertEquals(View.VISIBLE, countdown.getVisibility());
			assertEquals(View.VISIBLE, countdown.findViewById(R.id.last_day).getVisibility());
			assertEquals(View.GONE, countdown.findViewById(R.id.not_last_day).getVisibility());
			// Tapping the countdown should start an intent whose data is the market link for the
			// app's package.
			countdown.performClick();
			assertEquals("market://details?id=com.dorvofen.funimation.android",
					shadowOf(home).getNextStartedActivity().getDataString());
		} finally {
			paid.set(null, false);
		}
	}
}
