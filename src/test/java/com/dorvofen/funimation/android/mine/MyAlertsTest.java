/*
 * Drives the alerts screen on the handset and tablet layouts through one shared scenario. Setup
 * signs in and stores two reminders in ReminderManager, built the way the schedule rows build
 * them. The screen lists both reminders, and two dialog-confirmed deletions then empty both the
 * list and ReminderManager's store. Setup must finish before the activity is created, because the
 * screen shows what ReminderManager already holds. Each deletion idles the main looper so that the
 * dialog and the list refresh have run before anything is asserted.
 */
package com.dorvofen.funimation.android.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dorvofen.funimation.android.AppTestCase;
import com.dorvofen.funimation.android.FunimationApplication;
import com.dorvofen.funimation.android.activity.SettingsMyAlertsActivity;
import com.dorvofen.funimation.android.api.FunimationAPI;
import com.dorvofen.funimation.android.free.R;
import com.dorvofen.funimation.android.models.Product;
import com.dorvofen.funimation.android.models.StreamingTitle;
import com.dorvofen.funimation.android.util.alarms.FunimationAlert;
import com.dorvofen.funimation.android.util.alarms.ReminderManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** My alerts, for a signed-in user with a streaming title's and a product's reminder. */
public class MyAlertsTest extends AppTestCase {
	@Before
	public void signInWithTwoReminders() throws Exception {
		// Asserting the login makes a failed sign-in stop the test here, before any reminder is
		// written.
		FunimationAPI api = FunimationApplication.getApi();
		assertTrue(api.login("alice", "secret1"));
		// as the schedule's rows set them
		StreamingTitle title = api.getStreamingComingSoon(0).get(0);
		// The time of day is appended to the item's date string so the alert gets a full start
		// date and time, and meta carries the item's JSON with the alert.
		FunimationAlert streaming = new FunimationAlert(title.getTitle() + " is available today!", title.getNID(), title.getDate() + " 9:00 AM", 0);
		streaming.meta = title.getJSON().toString();
		ReminderManager.setReminder(streaming);
		Product product = api.getDVDsComingSoon(0).get(0);
		FunimationAlert dvd = new FunimationAlert(product.getTitle() + " is available today!", product.getNID(), product.getDate() + " 9:00 AM", 1);
		dvd.meta = product.getJSON().toString();
		ReminderManager.setReminder(dvd);
	}

	/**
	 * getChildAt counts only rows currently laid out, so a row index is valid only while both rows
	 * are on screen.
	 */
	private static String text(AdapterView<?> list, int row, int id) {
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	/** Taps the first row's alarm icon and removes its reminder in the dialog. */
	private static void deleteFirst(AdapterView<?> list) {
		// The alarm icon opens a confirmation dialog, and idling lets it show before
		// getLatestDialog is read.
		list.getChildAt(0).findViewById(R.id.imageViewAlarm).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The second idle runs the removal and list refresh posted by the positive button, so the
		// caller reads the updated rows.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * listId selects the handset ListView or the tablet grid, and everything after the lookup is
	 * the same for both.
	 */
	private void deletesRemindersUntilEmpty(int listId) throws Exception {
		SettingsMyAlertsActivity activity = Robolectric.setupActivity(SettingsMyAlertsActivity.class);
		// Idling runs any list population posted during setup before rows are read.
		shadowOf(Looper.getMainLooper()).idle();
		AdapterView<?> list = (AdapterView<?>) activity.findViewById(listId);
		// Row 0 holds one reminder's title, and row 1 holds the other's title together with a show
		// name.
		assertEquals("Blade of the Azure Sky", text(list, 0, R.id.textViewTitle));
		assertEquals("The Last Ronin: Final Journey", text(list, 1, R.id.textViewTitle));
		assertEquals("The Last Ronin", text(list, 1, R.id.textViewShowName));

		// After the first deletion one reminder remains, and it moves up to row 0.
		deleteFirst(list);
		assertEquals(1, ReminderManager.getReminders().size());
		assertEquals("The Last Ronin: Final Journey", text(list, 0, R.id.textViewTitle));

		deleteFirst(list);
		assertTrue(ReminderManager.getReminders().isEmpty());
		// With no reminders, the first child is a ViewGroup whose own first child shows the empty
		// message, not a row with textViewTitle.
		assertEquals("You have no alerts.", ((TextView) ((ViewGroup) list.getChildAt(0)).getChildAt(0)).getText().toString());
	}

	@Test
	public void handsetDeletesRemindersUntilEmpty() throws Exception {
		deletesRemindersUntilEmpty(android.R.id.list);
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void tabletDeletesRemindersUntilEmpty() throws Exception {
		// The sw600dp qualifier makes Robolectric load the tablet resources, where the alerts sit
		// in a grid with a different id.
		deletesRemindersUntilEmpty(R.id.gridViewTabletMyAlerts);
	}
}
