/*
 * Exercises the shows list screen: its action-bar list choices, the My Shows choice, paging,
 * details on handset and tablet, the show and video filters, and the search hand-off. Tests read
 * state through the list fragment tagged "showListFrag". titles() turns its ShowAdapter into a
 * "|"-joined string, and waitForTitles polls until that string starts with an expected title,
 * which tells a reload apart from the previous list. tap and find walk the visible view tree by
 * text, and pick opens a filter row's AlertDialog and clicks an entry, so filters are driven
 * through the same views a user touches. Logins, subscriptions and filter settings are made
 * through the application's API before the screen under test is built.
 */
package com.dorvofen.funimation.android.shows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvofen.funimation.android.AppTestCase;
import com.dorvofen.funimation.android.FunimationApplication;
import com.dorvofen.funimation.android.activity.FilterActivity;
import com.dorvofen.funimation.android.activity.ShowActivity;
import com.dorvofen.funimation.android.activity.ShowsActivity;
import com.dorvofen.funimation.android.adapters.EmptyMyShowsAdapter;
import com.dorvofen.funimation.android.adapters.ShowAdapter;
import com.dorvofen.funimation.android.api.FunimationAPI;
import com.dorvofen.funimation.android.free.R;
import com.dorvofen.funimation.android.fragments.ShowDetailFragment;
import com.dorvofen.funimation.android.fragments.ShowsListFragment;
import com.dorvofen.funimation.server.StandInServer;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

/** The shows list, its list choices, details and filters. */
public class ShowsTest extends AppTestCase {
	private static ShowsListFragment fragment(ShowsActivity activity) {
		return (ShowsListFragment) activity.getSupportFragmentManager().findFragmentByTag("showListFrag");
	}

	/** The titles of the loaded list, "|"-separated, or null while it is not a list of shows. */
	private static String titles(ShowsActivity activity) {
		ShowsListFragment frag = fragment(activity);
		// Null is returned while the fragment or its view is missing, or while its adapter is not
		// a ShowAdapter (for example the empty My Shows adapter). Waiters keep polling through
		// that state.
		if (frag == null || frag.getView() == null || !(frag.getListAdapter() instanceof ShowAdapter))
			return null;
		ShowAdapter adapter = (ShowAdapter) frag.getListAdapter();
		StringBuilder s = new StringBuilder();
		// The separator goes before every title except the first, so three titles give "A|B|C".
		// The loop runs to getRealItemCount, not getCount.
		for (int i = 0; i < adapter.getRealItemCount(); i++)
			s.append(i > 0 ? "|" : "").append(adapter.getItem(i).getTitle());
		return s.toString();
	}

	private static String waitForTitles(final ShowsActivity activity, final String startingWith) throws Exception {
		// The wait is on a prefix because the previous list is also non-null. Waiting for non-null
		// alone could return the old titles right after a choice is switched.
		waitFor(() -> titles(activity) != null && titles(activity).startsWith(startingWith));
		return titles(activity);
	}

	/** Taps the visible view showing this text, as a user would. */
	private static void tap(View root, String text) {
		View view = find(root, text);
		// The message is the text, so a failure names the view that was missing. A disabled match
		// fails here instead of taking a click that does nothing.
		assertTrue(text, view != null && view.isEnabled());
		view.performClick();
		// Idling the main looper runs whatever the click posted, such as showing a dialog or
		// committing a fragment transaction.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static View find(View view, String text) {
		// A view that is not VISIBLE hides its whole subtree, so text inside a gone container is
		// never matched.
		if (view.getVisibility() != View.VISIBLE)
			return null;
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return view;
		// The search is depth-first in child order and returns the first TextView whose text
		// equals the given text exactly.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	/** Opens a filter picker by its row and picks the entry with this text. */
	private static void pick(View filter, int row, String entry) {
		filter.findViewById(row).performClick();
		// The row's click shows an AlertDialog. Idling lets it appear, so getLatestDialog returns
		// that dialog and not an older one.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// Items are compared to the entry with equals, so they must be the entry strings. Every
		// match is clicked, and nothing is clicked if the entry is absent.
		for (int i = 0; i < choices.getCount(); i++)
			if (entry.equals(choices.getItemAtPosition(i)))
				choices.performItemClick(null, i, i);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void listChoicesOrderTheWholeCatalogue() throws Exception {
		ShowsActivity activity = Robolectric.setupActivity(ShowsActivity.class);
		String all = waitForTitles(activity, "Blade of the Azure Sky");
		// The default choice lists the whole catalogue of twelve shows, starting with Blade of the
		// Azure Sky.
		assertEquals(12, all.split("\\|").length);
		// an anonymous user has no "My Shows" choice
		assertEquals(3, activity.getSupportActionBar().getNavigationItemCount());
		// Choices 1 and 2 reorder the same shows, so each wait is on the title that should now
		// come first.
		activity.getSupportActionBar().setSelectedNavigationItem(1);
		assertTrue(waitForTitles(activity, "Lanterns of Eldoria").startsWith("Lanterns of Eldoria|Blade of the Azure Sky|The Last Ronin"));
		activity.getSupportActionBar().setSelectedNavigationItem(2);
		assertTrue(waitForTitles(activity, "Wind Rider Saga").startsWith("Wind Rider Saga|Lanterns of Eldoria|Hoop Dreams Academy"));
	}

	@Test
	public void myShowsIsEmptyUntilAShowIsAdded() throws Exception {
		FunimationAPI api = FunimationApplication.getApi();
		assertTrue(api.login("alice", "secret1"));
		final ShowsActivity activity = Robolectric.setupActivity(ShowsActivity.class);
		waitForTitles(activity, "Blade");
		// After a login, a fourth navigation item exists at index 3. With no shows subscribed, its
		// list gets EmptyMyShowsAdapter and the Filter button is disabled.
		activity.getSupportActionBar().setSelectedNavigationItem(3);
		waitFor(() -> fragment(activity).getListAdapter() instanceof EmptyMyShowsAdapter);
		assertFalse(find(activity.getWindow().getDecorView(), "Filter").isEnabled());

		api.subscribeToShow(api.getShowById(106));
		// The test sends the "myshows_change" broadcast itself after subscribing to show 106. The
		// reload it then waits for, down to that single title, is driven by this intent.
		activity.sendBroadcast(new Intent("myshows_change"));
		assertEquals("Lanterns of Eldoria", waitForTitles(activity, "Lanterns"));

		// the other lists filter again
		activity.getSupportActionBar().setSelectedNavigationItem(0);
		waitForTitles(activity, "Blade");
		assertTrue(find(activity.getWindow().getDecorView(), "Filter").isEnabled());
	}

	@Test
	public void scrollingToTheEndAddsNothingTwice() throws Exception {
		final ShowsActivity activity = Robolectric.setupActivity(ShowsActivity.class);
		String all = waitForTitles(activity, "Blade");
		ListView list = fragment(activity).getListView();
		// Selecting the last row makes the list ask for its next page. The wait lets that load
		// finish before the list is scrolled away and back.
		list.setSelection(list.getCount() - 1);
		waitFor(() -> !fragment(activity).getLoaderManager().hasRunningLoaders());
		list.setSelection(0);
		list.setSelection(list.getCount() - 1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// A second trip to the end must start no loader and leave the string unchanged, so no show
		// is appended twice.
		assertFalse(fragment(activity).getLoaderManager().hasRunningLoaders());
		assertEquals(all, titles(activity));
		// sections by first letter, as the alphabetical list has them
		ShowAdapter adapter = (ShowAdapter) list.getAdapter();
		assertEquals("[B, C, G, H, I, L, M, P, S, T, W]", Arrays.toString(adapter.getSections()));
		// Section 5 is "L", and its first show sits at position 6, after the six shows filed under
		// B to I.
		assertEquals(6, adapter.getPositionForSection(5));
	}

	@Test
	public void tapOnAShowOpensItsScreenOnHandset() throws Exception {
		ShowsActivity activity = Robolectric.setupActivity(ShowsActivity.class);
		waitForTitles(activity, "Blade");
		// On a handset, tapping row 1 starts ShowActivity with that show's nid and title instead
		// of filling a pane.
		fragment(activity).getListView().getChildAt(1).performClick();
		Intent details = waitForStarted(activity);
		assertEquals(ShowActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(102, details.getIntExtra("nid", 0));
		assertEquals("Cafe Meow Meow", details.getStringExtra("title"));
	}

	@Test
	@Config(qualifiers = "sw600dp-land")
	public void tabletShowsDetailsBesideTheList() throws Exception {
		final ShowsActivity activity = Robolectric.setupActivity(ShowsActivity.class);
		waitForTitles(activity, "Blade");
		// On a wide landscape screen the pane opens show 101 by itself. Tapping row 2 moves it to
		// 103 and the adapter's selection to 2. Back restores both, so the selection follows the
		// pane.
		waitFor(() -> shownNid(activity) == 101);
		fragment(activity).getListView().getChildAt(2).performClick();
		waitFor(() -> shownNid(activity) == 103);
		assertEquals(2, ((ShowAdapter) fragment(activity).getListAdapter()).getSelected());
		activity.onBackPressed();
		waitFor(() -> shownNid(activity) == 101);
		assertEquals(0, ((ShowAdapter) fragment(activity).getListAdapter()).getSelected());
	}

	private static int shownNid(ShowsActivity activity) {
		ShowDetailFragment details = (ShowDetailFragment) activity.getSupportFragmentManager().findFragmentByTag("show_details");
		// Returns 0 when the pane has no fragment, a value none of the expected nids equal, so a
		// wait keeps polling.
		return details == null ? 0 : details.getArguments().getInt("nid");
	}

	@Test
	@Config(qualifiers = "sw600dp-land")
	public void nidExtraSelectsTheShow() throws Exception {
		final ShowsActivity activity = Robolectric.buildActivity(ShowsActivity.class,
				new Intent().putExtra("nid", 108)).setup().get();
		// The nid extra selects show 108 as soon as setup returns, before the list has loaded. The
		// list then marks row 7 as selected while the pane still shows 108.
		assertEquals(108, shownNid(activity));
		waitForTitles(activity, "Blade");
		waitFor(() -> ((ShowAdapter) fragment(activity).getListAdapter()).getSelected() == 7);
		assertEquals(108, shownNid(activity));
	}

	@Test
	public void handsetFilterDoneNarrowsTheListAndBackKeepsIt() throws Exception {
		ActivityController<ShowsActivity> controller = Robolectric.buildActivity(ShowsActivity.class).setup();
		ShowsActivity activity = controller.get();
		waitForTitles(activity, "Blade");
		tap(activity.getWindow().getDecorView(), "Filter");
		// On a handset, Filter starts FilterActivity for a result. Its intent is taken from the
		// shadow and used to build the filter screen by hand.
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(FilterActivity.class.getName(), request.getComponent().getClassName());

		FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, request).setup().get();
		pick(filter.getWindow().getDecorView(), R.id.textViewTVRating, "TV-MA");
		tap(filter.getWindow().getDecorView(), "Done");
		// Done gives RESULT_OK and stores the picked maturity on the application instance.
		assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
		assertEquals("TV-MA", FunimationApplication.getInstance().getFilterShowMaturity());
		// The result is delivered between pause and resume, as it is on a device. After resume the
		// list narrows to the two TV-MA shows.
		controller.pause();
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
		controller.resume();
		assertEquals("Crimson Requiem|Midnight Spirits", waitForTitles(activity, "Crimson"));

		// A fresh filter screen shows the stored TV-MA. A genre picked and then left with Back
		// gives RESULT_CANCELED, and the stored genre stays "All".
		filter = Robolectric.buildActivity(FilterActivity.class, request).setup().get();
		assertEquals("TV-MA", ((TextView) filter.findViewById(R.id.textViewTVRating)).getText().toString());
		pick(filter.getWindow().getDecorView(), R.id.textViewGenre, "Comedy");
		filter.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(filter).getResultCode());
		assertEquals("All", FunimationApplication.getInstance().getFilterShowGenre());
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void tabletFilterDialogNarrowsTheList() throws Exception {
		ShowsActivity activity = Robolectric.setupActivity(ShowsActivity.class);
		waitForTitles(activity, "Blade");
		// On a tablet, Filter opens a dialog instead of an activity. Picking Comedy and Done
		// narrows the list to three shows and dismisses the dialog.
		tap(activity.getWindow().getDecorView(), "Filter");
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		pick(dialog, R.id.textViewGenre, "Comedy");
		tap(dialog, "Done");
		assertEquals("Cafe Meow Meow|Hoop Dreams Academy|Star Courier Nova", waitForTitles(activity, "Cafe"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void hdOnlyIsForSubscribersOnly() throws Exception {
		FunimationAPI api = FunimationApplication.getApi();
		// With the HD flag set but no one logged in, the HD option is not visible, and Done clears
		// the flag.
		api.setShouldShowHDShowsOnly(true);
		FilterActivity filter = Robolectric.setupActivity(FilterActivity.class);
		assertNull(find(filter.getWindow().getDecorView(), "HD shows only"));
		tap(filter.getWindow().getDecorView(), "Done");
		assertFalse(api.shouldShowHDShowsOnly());

		// The account is marked subscribed before the login, so the logged-in user gets the HD
		// option. Ticking it and pressing Done sets the flag, and the list then holds only the
		// seven HD shows.
		StandInServer.setSubscribed("alice", true);
		assertTrue(api.login("alice", "secret1"));
		filter = Robolectric.setupActivity(FilterActivity.class);
		tap(filter.getWindow().getDecorView(), "HD shows only");
		tap(filter.getWindow().getDecorView(), "Done");
		assertTrue(api.shouldShowHDShowsOnly());
		ShowsActivity activity = Robolectric.setupActivity(ShowsActivity.class);
		assertEquals("Blade of the Azure Sky|Crimson Requiem|Galaxy Rangers Zero|Lanterns of Eldoria|Pastel Hearts|The Last Ronin|Wind Rider Saga",
				waitForTitles(activity, "Blade"));
	}

	@Test
	public void videoFiltersStoreLanguageAndQuality() throws Exception {
		StandInServer.setSubscribed("alice", true);
		assertTrue(FunimationApplication.getApi().login("alice", "secret1"));
		// The EXTRA_MODE extra switches the filter screen to its video mode, which has the
		// language and quality rows.
		FilterActivity filter = Robolectric.buildActivity(FilterActivity.class,
				new Intent().putExtra(FilterActivity.EXTRA_MODE, FilterActivity.EXTRA_MODE_VIDEO)).setup().get();
		View root = filter.getWindow().getDecorView();
		pick(root, R.id.textViewLanguage, "Subbed");
		pick(root, R.id.textViewVideoQuality, "HD Quality");
		tap(root, "Done");
		// Done stores the language on the application instance and the quality on the API, where
		// it reads back as Quality.HD.
		assertEquals("Subbed", FunimationApplication.getInstance().getFilterVideosLanguage());
		assertEquals(FunimationAPI.Quality.HD, FunimationApplication.getApi().getUserVideoQuality());
	}

	/** Keeps what the system search was started with (Robolectric shows no search dialog). */
	@Implements(SearchManager.class)
	public static class ShadowStartedSearch {
		/**
		 * Static, so the test can read what the shadow saw after the tap. Every call overwrites
		 * both fields, so they hold the last search started.
		 */
		static Bundle sAppData;
		static ComponentName sFrom;

		@Implementation
		protected void startSearch(String query, boolean selectQuery, ComponentName from, Bundle appData, boolean global) {
			sFrom = from;
			sAppData = appData;
		}
	}

	@Test
	@Config(shadows = ShadowStartedSearch.class)
	public void searchFromTheShowsScreenAsksForShowsOnly() throws Exception {
		ShowsActivity activity = Robolectric.setupActivity(ShowsActivity.class);
		// The Search action must start a search from ShowsActivity whose app data has "shows_only"
		// set to true.
		tap(activity.getWindow().getDecorView(), "Search");
		assertEquals(ShowsActivity.class.getName(), ShadowStartedSearch.sFrom.getClassName());
		assertTrue(ShadowStartedSearch.sAppData.getBoolean("shows_only"));
	}
}
