/*
 * Checks the subscribed-shows screen for a user who holds two subscriptions made in setup. One
 * test removes shows by long press and dialog until the empty adapter appears. Another lets a
 * removal's background work finish only after the activity is destroyed. A third flips a row's
 * streaming alert toggle. The list lives in a fragment found by tag, and its adapter is replaced
 * as data loads, so the tests wait on the adapter's class and count. Each removal is announced by
 * a myshows_change broadcast, read from the application's recorded broadcasts.
 */
package com.dorvofen.funimation.android.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dorvofen.funimation.android.AppTestCase;
import com.dorvofen.funimation.android.FunimationApplication;
import com.dorvofen.funimation.android.activity.SettingsMyShowsActivity;
import com.dorvofen.funimation.android.adapters.AlertsShowAdapter;
import com.dorvofen.funimation.android.adapters.EmptyMyShowsAdapter;
import com.dorvofen.funimation.android.api.FunimationAPI;
import com.dorvofen.funimation.android.free.R;
import com.dorvofen.funimation.android.fragments.SettingsMyShowsFragment;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** My shows, for a signed-in user with two shows. */
public class MyShowsTest extends AppTestCase {
	/**
	 * Kept as a field because assertions check the API's stored subscriptions after the screen has
	 * acted.
	 */
	private FunimationAPI mApi;

	@Before
	public void signInWithTwoShows() throws Exception {
		mApi = FunimationApplication.getApi();
		assertTrue(mApi.login("alice", "secret1"));
		// These two subscriptions produce the two rows the tests expect.
		mApi.subscribeToShow(mApi.getShowById(101));
		mApi.subscribeToShow(mApi.getShowById(106));
	}

	private static ListView list(SettingsMyShowsActivity activity) {
		// The fragment is looked up again on every call because the tests re-read the list after
		// each adapter change.
		return ((SettingsMyShowsFragment) activity.getSupportFragmentManager().findFragmentByTag("my_shows_frag")).getListView();
	}

	private static String title(ListView list, int row) {
		return ((TextView) list.getChildAt(row).findViewById(R.id.textViewShow)).getText().toString();
	}

	/** Long-presses the first row and confirms the removal dialog. */
	private static void removeFirst(ListView list) {
		// The long press opens the removal dialog, and idling makes it the latest dialog. No idle
		// follows the click because callers wait for the adapter change instead.
		list.getChildAt(0).performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void longPressRemovesAShowUntilTheListIsEmpty() throws Exception {
		final SettingsMyShowsActivity activity = Robolectric.setupActivity(SettingsMyShowsActivity.class);
		// Waits until the list holds AlertsShowAdapter, since getRealItemCount is read only on
		// that adapter.
		waitFor(() -> list(activity).getAdapter() instanceof AlertsShowAdapter);
		assertEquals(2, ((AlertsShowAdapter) list(activity).getAdapter()).getRealItemCount());
		assertEquals("Blade of the Azure Sky", title(list(activity), 0));

		removeFirst(list(activity));
		// Both the adapter type and the count are checked because the list can hold another
		// adapter while the removal reloads.
		waitFor(() -> list(activity).getAdapter() instanceof AlertsShowAdapter
				&& ((AlertsShowAdapter) list(activity).getAdapter()).getRealItemCount() == 1);
		assertEquals("Lanterns of Eldoria", title(list(activity), 0));
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The last broadcast must be myshows_change, telling other screens that the subscriptions
		// changed.
		assertEquals("myshows_change", sent.get(sent.size() - 1).getAction());

		removeFirst(list(activity));
		// After the last removal the screen switches to EmptyMyShowsAdapter, and the API also
		// reports no shows.
		waitFor(() -> list(activity).getAdapter() instanceof EmptyMyShowsAdapter);
		assertTrue(mApi.getMyShows().isEmpty());

		// The empty row holds no show to remove.
		int dialogs = ShadowDialog.getShownDialogs().size();
		// A long press on the empty row must leave the count of shown dialogs unchanged.
		list(activity).getChildAt(0).performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void removalEndingAfterTheScreenIsLeftStillTellsOtherScreens() throws Exception {
		// AsyncTask work goes to a paused executor and runs only when runAll is called, which lets
		// the test destroy the activity first.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		ActivityController<SettingsMyShowsActivity> controller = Robolectric.buildActivity(SettingsMyShowsActivity.class).setup();
		waitFor(() -> list(controller.get()).getAdapter() instanceof AlertsShowAdapter);
		removeFirst(list(controller.get()));
		shadowOf(Looper.getMainLooper()).idle();
		// The activity is fully torn down while the removal's background work is still queued.
		controller.pause().stop().destroy();
		// runAll runs the queued removal, and the following idle delivers its main-thread result.
		// The broadcast and the single remaining show prove the removal completes and notifies
		// with no live screen.
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals("myshows_change", sent.get(sent.size() - 1).getAction());
		assertEquals(1, mApi.getMyShows().size());
	}

	@Test
	public void streamingToggleSetsTheShowsAlert() throws Exception {
		final SettingsMyShowsActivity activity = Robolectric.setupActivity(SettingsMyShowsActivity.class);
		waitFor(() -> list(activity).getAdapter() instanceof AlertsShowAdapter);
		// The second row's toggle starts unchecked. After the click, the API is polled until that
		// show is alerted, and the first show must stay unalerted.
		ToggleButton streaming = (ToggleButton) list(activity).getChildAt(1).findViewById(R.id.toggleButtonStreaming);
		assertFalse(streaming.isChecked());
		streaming.performClick();
		waitFor(() -> mApi.getMyShows().get(1).isAlertedStreaming());
		assertFalse(mApi.getMyShows().get(0).isAlertedStreaming());
		// the row bound again, as a scroll does, keeps the toggle as left
		list(activity).getAdapter().getView(1, list(activity).getChildAt(1), list(activity));
		assertTrue(streaming.isChecked());
	}
}
