/*
 * Exercises ReminderManager with one fixed alert, against Robolectric's AlarmManager and
 * NotificationManager. Setting the alert schedules an alarm at its start time and stores it.
 * Cancelling with an equal alert removes both the alarm and the stored reminder. Firing the alarm
 * posts the notification and clears the reminder. Two tests call ReminderManager.init with the
 * application before reading getReminders, so they check the state as loaded again.
 */
package com.dorvofen.funimation.android.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.dorvofen.funimation.android.AppTestCase;
import com.dorvofen.funimation.android.util.alarms.FunimationAlert;
import com.dorvofen.funimation.android.util.alarms.ReminderManager;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** A reminder is stored with its alarm, cancelled, and fires into its notification. */
public class ReminderTest extends AppTestCase {
	private final Application mApp = RuntimeEnvironment.getApplication();
	private final ShadowAlarmManager mAlarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
	/**
	 * The date string has a two-digit year and a time of day, the same form the alerts screen
	 * builds.
	 */
	private final FunimationAlert mAlert = new FunimationAlert("Midnight Spirits is available today!", 609, "03/15/30 9:00 AM", 0);

	@Test
	public void setReminderStoresItWithAnAlarmAtItsStart() {
		ReminderManager.setReminder(mAlert);
		// The alarm's trigger time must equal the alert's parsed start date in milliseconds.
		assertEquals(mAlert.getStartDate().getTime(), mAlarms.peekNextScheduledAlarm().triggerAtTime);
		ReminderManager.init(mApp);
		assertEquals("Midnight Spirits is available today!", ReminderManager.getReminders().get(0).title);
	}

	@Test
	public void cancelReminderDropsTheEqualOneAndItsAlarm() {
		ReminderManager.setReminder(mAlert);
		// The cancelling alert differs only in its title and matches in nid, date and last
		// argument. Cancellation therefore matches alerts without comparing titles.
		ReminderManager.cancelReminder(new FunimationAlert("another title", 609, "03/15/30 9:00 AM", 0));
		assertTrue(mAlarms.getScheduledAlarms().isEmpty());
		ReminderManager.init(mApp);
		assertTrue(ReminderManager.getReminders().isEmpty());
	}

	@Test
	public void firedAlarmPostsTheNotificationAndCancelsTheReminder() {
		ReminderManager.setReminder(mAlert);
		// fireAlarm delivers the scheduled alarm, and idling runs the resulting work so the
		// notification is posted.
		mAlarms.fireAlarm(mAlarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();

		List<Notification> posted = shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals("Midnight Spirits is available today!", shadowOf(posted.get(0)).getContentText().toString());
		// Firing also removes the reminder, with no explicit cancel.
		assertTrue(ReminderManager.getReminders().isEmpty());
	}
}
