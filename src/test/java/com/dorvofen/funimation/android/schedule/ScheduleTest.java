/*
 * Drives the schedule screens under Robolectric against StandInServer, checking the streaming and
 * DVD lists, their Available Now and Coming Soon tabs, paging, product detail screens and reminder
 * toggles. Each test opens its screen through schedule(list), which switches the action bar list
 * and waits for the first tab to hold items of the matching kind. The helpers tabs, items and row
 * then read the tab grids. Clicks go to real views, and the test reads back the intents started,
 * the toasts shown and the ReminderManager state. The reminder tests call signIn before opening
 * the screen, and the anonymous test depends on no sign-in having happened.
 */
package com.dorvofen.funimation.android.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dorvofen.funimation.android.AppTestCase;
import com.dorvofen.funimation.android.FunimationApplication;
import com.dorvofen.funimation.android.activity.ProductDetailActivity;
import com.dorvofen.funimation.android.activity.ScheduleActivity;
import com.dorvofen.funimation.android.activity.ScheduleStreamingActivity;
import com.dorvofen.funimation.android.activity.ShowsActivity;
import com.dorvofen.funimation.android.activity.WebActivity;
import com.dorvofen.funimation.android.fragments.AbsTabletScheduleFragment;
import com.dorvofen.funimation.android.free.R;
import com.dorvofen.funimation.android.models.Product;
import com.dorvofen.funimation.android.models.Show;
import com.dorvofen.funimation.android.models.StreamingTitle;
import com.dorvofen.funimation.android.util.alarms.FunimationAlert;
import com.dorvofen.funimation.android.util.alarms.ReminderManager;
import com.dorvofen.funimation.android.views.TabbedGridView;
import com.dorvofen.funimation.server.StandInServer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The streaming and DVD schedule, a product's details and reminders from the schedule. */
public class ScheduleTest extends AppTestCase {
	/**
	 * Two separate index sets share the values 0 and 1. STREAMING and DVD pick the action bar
	 * navigation item, and AVAILABLE_NOW and COMING_SOON pick the tab of the TabbedGridView.
	 */
	private static final int STREAMING = 0, DVD = 1, AVAILABLE_NOW = 0, COMING_SOON = 1;

	/** The schedule screen on the given action bar list, with its Available Now tab loaded. */
	private static ScheduleActivity schedule(int list) throws Exception {
		// setupActivity takes the activity through create, start and resume, so the action bar
		// exists before its navigation item is changed.
		ScheduleActivity activity = Robolectric.setupActivity(ScheduleActivity.class);
		activity.getSupportActionBar().setSelectedNavigationItem(list);
		// The instanceof check ties the wait to the chosen list: DVD rows are Product objects and
		// streaming rows are not, so items left from the list shown before the switch cannot end
		// the wait early.
		waitFor(() -> tabs(activity) != null && items(activity, AVAILABLE_NOW).size() > 0
				&& (items(activity, AVAILABLE_NOW).get(0) instanceof Product) == (list == DVD));
		return activity;
	}

	private static TabbedGridView tabs(ScheduleActivity activity) {
		// The grid is looked up again on each call rather than kept, so the helpers always read
		// the grid of the activity they are given.
		return (TabbedGridView) activity.findViewById(R.id.tabbedGridView);
	}

	/**
	 * Clicks the child at index tab inside the grid's first child, so tab must be AVAILABLE_NOW or
	 * COMING_SOON and that first child must be a ViewGroup with one child per tab.
	 */
	private static void openTab(ScheduleActivity activity, int tab) {
		((ViewGroup) tabs(activity).getChildAt(0)).getChildAt(tab).performClick();
	}

	/** The tab's items: shows, streaming titles or products, without the load row. */
	private static List<Object> items(ScheduleActivity activity, int tab) {
		// Null adapter entries are skipped. A tab whose adapter reports six entries, one of them
		// null, yields a list of five, and the indexes of the result are the tab's item positions.
		List<Object> items = new ArrayList<Object>();
		ListAdapter adapter = tabs(activity).getViewForTab(tab).getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i) != null)
				items.add(adapter.getItem(i));
		return items;
	}

	private static AbsTabletScheduleFragment<?, ?> fragment(ScheduleActivity activity) {
		// The fragment is found by the tag "schedule_frag" and cast without a check; the tests use
		// it only to read its paging callbacks.
		return (AbsTabletScheduleFragment<?, ?>) activity.getSupportFragmentManager().findFragmentByTag("schedule_frag");
	}

	private static View row(ScheduleActivity activity, int tab, int position) {
		GridView grid = tabs(activity).getViewForTab(tab);
		// Grid children exist only for laid-out rows and are indexed from the first visible one.
		// Adapter position 5 with first visible position 3 is child 2, and a position outside the
		// visible range yields null.
		return grid.getChildAt(position - grid.getFirstVisiblePosition());
	}

	/** The product details dialog that a product row opened, once its product has loaded. */
	private static View productDetails(ScheduleActivity activity) throws Exception {
		// The wait requires productInfo to be visible, not just the fragment and its view, so the
		// assertions never read the dialog before its product is in place.
		waitFor(() -> {
			Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("product_details_dialog");
			return dialog != null && dialog.getView() != null && dialog.getView().findViewById(R.id.productInfo).getVisibility() == View.VISIBLE;
		});
		// The dialog is looked up by the same tag after the wait has seen it attached with a view.
		return activity.getSupportFragmentManager().findFragmentByTag("product_details_dialog").getView();
	}

	private static String text(View view, int id) {
		// The view must hold a TextView under this id, or the cast or the call fails.
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static void signIn() throws Exception {
		// Asserting the login result makes a failed sign-in stop the test here, instead of
		// surfacing later as a missing reminder; the reminder tests call this before schedule
		// opens the screen.
		assertTrue(FunimationApplication.getApi().login("alice", "secret1"));
	}

	@Test
	public void menuOpensTheStreamingScheduleWithShowsAndComingTitles() throws Exception {
		ScheduleStreamingActivity menuEntry = Robolectric.setupActivity(ScheduleStreamingActivity.class);
		// For the streaming menu entry, only the intent it starts is checked, and that intent
		// names ScheduleActivity; the schedule itself is opened separately with
		// schedule(STREAMING).
		assertEquals(ScheduleActivity.class.getName(), waitForStarted(menuEntry).getComponent().getClassName());

		ScheduleActivity activity = schedule(STREAMING);
		assertEquals("Wind Rider Saga", ((Show) items(activity, AVAILABLE_NOW).get(0)).getTitle());
		// Tapping a show row starts ShowsActivity carrying the show's nid as an int extra, 112 for
		// the first row.
		row(activity, AVAILABLE_NOW, 0).performClick();
		Intent show = waitForStarted(activity);
		assertEquals(ShowsActivity.class.getName(), show.getComponent().getClassName());
		assertEquals(112, show.getIntExtra("nid", 0));

		openTab(activity, COMING_SOON);
		waitFor(() -> items(activity, COMING_SOON).size() == 4);
		View first = row(activity, COMING_SOON, 0);
		// The title and info texts are read from the row view, so they are checked as the tab's
		// adapter bound them, not as the model holds them.
		assertEquals("Blade of the Azure Sky - Season 2", text(first, R.id.textViewTitle));
		assertEquals("Episodes 1-12 / Sub / TV-14", text(first, R.id.textViewInfo));
	}

	@Test
	public void aTabLoadsItsNextPageOnScrollUntilAPageRepeats() throws Exception {
		ScheduleActivity activity = schedule(STREAMING);
		// The first page holds five items. Selecting position 4, the last, brings the grid to its
		// end, and the second page adds one item, for six.
		assertEquals(5, items(activity, AVAILABLE_NOW).size());
		GridView grid = tabs(activity).getViewForTab(AVAILABLE_NOW);
		grid.setSelection(4);
		waitFor(() -> items(activity, AVAILABLE_NOW).size() == 6);
		grid.setSelection(5);
		// Selecting the new last row, position 5, asks for more. The wait ends on the Available
		// Now callback's hasReachedEnd flag, and the count staying at six shows that nothing from
		// that request was added.
		waitFor(() -> fragment(activity).getAvailableNowCallback().hasReachedEnd);
		assertEquals(6, items(activity, AVAILABLE_NOW).size());
		assertEquals("Pastel Hearts", ((Show) items(activity, AVAILABLE_NOW).get(5)).getTitle());
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void tabletDvdScheduleOpensAProductAndItsBuyLink() throws Exception {
		ScheduleActivity activity = schedule(DVD);
		// The sw600dp qualifier runs this test with the tablet layout, whose Available Now grid
		// has three columns.
		assertEquals(3, tabs(activity).getViewForTab(AVAILABLE_NOW).getNumColumns());
		View first = row(activity, AVAILABLE_NOW, 0);
		assertEquals("Crimson Requiem: Complete Series", text(first, R.id.textViewTitle));
		first.performClick();
		View dialog = productDetails(activity);
		// The expected release date line is "Blu-ray - " followed by the loaded Product's own
		// date, so the check follows whatever date the server sends.
		assertEquals("Blu-ray - " + ((Product) items(activity, AVAILABLE_NOW).get(0)).getDate(), text(dialog, R.id.textViewReleaseDate));
		assertEquals("Buy", text(dialog, R.id.textViewBuy));
		dialog.findViewById(R.id.linearlayoutButtonBuy).performClick();
		Intent buy = waitForStarted(activity);
		assertEquals(WebActivity.class.getName(), buy.getComponent().getClassName());

		// Robolectric records started intents without running them, so a WebActivity is built from
		// the buy intent to see which page its WebView is asked to load.
		WebActivity web = Robolectric.buildActivity(WebActivity.class, buy).setup().get();
		assertTrue(shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("/pages/shop-502"));
	}

	@Test
	public void handsetProductScreenLoadsItsProductOrSaysNoneFound() throws Exception {
		// The handset screen takes the product's nid and title as extras. Nid 503 names a product
		// on the server, and 999 below names none.
		ProductDetailActivity activity = Robolectric.buildActivity(ProductDetailActivity.class, new Intent()
				.putExtra("nid", 503).putExtra("title", "Lanterns of Eldoria: Season 1")).setup().get();
		waitFor(() -> activity.findViewById(R.id.productInfo).getVisibility() == View.VISIBLE);
		View details = activity.findViewById(R.id.fragment_placeholder);
		assertEquals("Lanterns of Eldoria", text(details, R.id.textViewShowName));
		assertEquals("Episodes 1-12", text(details, R.id.textViewEpisodeRange));
		details.findViewById(R.id.linearlayoutButtonTrailer).performClick();
		// The trailer button starts an intent whose nid extra, 1035, is the trailer's, not the
		// product's 503.
		assertEquals(1035, waitForStarted(activity).getIntExtra("nid", 0));

		ProductDetailActivity missing = Robolectric.buildActivity(ProductDetailActivity.class, new Intent()
				.putExtra("nid", 999)).setup().get();
		waitFor(() -> missing.findViewById(R.id.noResults).getVisibility() == View.VISIBLE);
		// With no product found, noResults is shown and productInfo stays GONE.
		assertEquals(View.GONE, missing.findViewById(R.id.productInfo).getVisibility());
	}

	@Test
	public void dvdTabsSplitByReleaseDateAndOnlyComingSoonRowsRemind() throws Exception {
		ScheduleActivity activity = schedule(DVD);
		openTab(activity, COMING_SOON);
		waitFor(() -> items(activity, COMING_SOON).size() == 4);
		// today includes the current time, while a parsed date falls at midnight. A product dated
		// today therefore is not after() now and belongs to Available Now.
		Date today = new Date();
		for (Object product : items(activity, AVAILABLE_NOW))
			assertFalse(new SimpleDateFormat("MM/dd/yy", Locale.US).parse(((Product) product).getDate()).after(today));
		for (Object product : items(activity, COMING_SOON))
			assertTrue(new SimpleDateFormat("MM/dd/yy", Locale.US).parse(((Product) product).getDate()).after(today));
		// Only Coming Soon rows show the alarm icon; Available Now rows hide it with GONE.
		assertEquals(View.GONE, row(activity, AVAILABLE_NOW, 0).findViewById(R.id.imageViewAlarm).getVisibility());
		assertEquals(View.VISIBLE, row(activity, COMING_SOON, 0).findViewById(R.id.imageViewAlarm).getVisibility());
	}

	@Test
	public void comingSoonTabStaysEmptyWhenTheServerIsGone() throws Exception {
		ScheduleActivity activity = schedule(DVD);
		// The Available Now count is taken while the server still runs, so it can be compared
		// after the failed request.
		int availableNow = items(activity, AVAILABLE_NOW).size();
		StandInServer.stop();
		openTab(activity, COMING_SOON);
		// The wait ends on the Coming Soon callback's currentPage going above zero. With no server
		// the item count never changes, so it could not end a wait.
		waitFor(() -> fragment(activity).getComingSoonCallback().currentPage > 0);
		assertTrue(items(activity, COMING_SOON).isEmpty());
		assertEquals(availableNow, items(activity, AVAILABLE_NOW).size());
	}

	@Test
	public void comingSoonTitleRowSetsAndClearsAReminder() throws Exception {
		signIn();
		ScheduleActivity activity = schedule(STREAMING);
		openTab(activity, COMING_SOON);
		waitFor(() -> items(activity, COMING_SOON).size() == 4);
		StreamingTitle title = (StreamingTitle) items(activity, COMING_SOON).get(0);
		View alarm = row(activity, COMING_SOON, 0).findViewById(R.id.imageViewAlarm);
		alarm.performClick();
		// The stored reminder must equal a FunimationAlert built from an empty string, nid 607,
		// the title's date with " 9:00 AM" appended, and 0. FunimationAlert's equality therefore
		// decides this check.
		assertEquals(new FunimationAlert("", 607, title.getDate() + " 9:00 AM", 0), ReminderManager.getReminders().get(0));
		// The icon's selected state follows whether a reminder exists, so the second click on the
		// same icon both removes the reminder and clears the state.
		assertTrue(alarm.isSelected());
		assertEquals("Alert set: we will remind you when it streams", ShadowToast.getTextOfLatestToast());

		alarm.performClick();
		assertTrue(ReminderManager.getReminders().isEmpty());
		assertFalse(alarm.isSelected());
		assertEquals("Reminder canceled", ShadowToast.getTextOfLatestToast());
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void comingSoonProductRowAndItsDetailsToggleOneReminder() throws Exception {
		signIn();
		ScheduleActivity activity = schedule(DVD);
		openTab(activity, COMING_SOON);
		waitFor(() -> items(activity, COMING_SOON).size() == 4);
		// Index 1 is used both in items and in row, so the product read from the adapter is the
		// one whose row is clicked.
		Product product = (Product) items(activity, COMING_SOON).get(1);
		View row = row(activity, COMING_SOON, 1);
		row.findViewById(R.id.imageViewAlarm).performClick();
		// The toast for a product row names the reminder's date and time, unlike the streaming
		// row's toast.
		assertEquals("Reminder set for " + product.getDate() + " 9:00 AM", ShadowToast.getTextOfLatestToast());

		row.performClick();
		View dialog = productDetails(activity);
		assertEquals("Pre-order", text(dialog, R.id.textViewBuy));
		// The dialog starts at "Remove Alert" because the reminder set from the row already
		// exists; the row and the dialog toggle one shared reminder in ReminderManager.
		assertEquals("Remove Alert", text(dialog, R.id.textViewReminder));
		dialog.findViewById(R.id.linearlayoutButtonReminder).performClick();
		assertEquals("Set Alert", text(dialog, R.id.textViewReminder));
		assertTrue(ReminderManager.getReminders().isEmpty());
		dialog.findViewById(R.id.linearlayoutButtonReminder).performClick();
		// Setting the reminder again from the dialog stores one that carries the product's nid.
		assertEquals(product.getNID(), ReminderManager.getReminders().get(0).nid);
	}

	@Test
	public void anonymousUserIsToldToLogInAndGetsNoReminderButton() throws Exception {
		ScheduleActivity activity = schedule(DVD);
		openTab(activity, COMING_SOON);
		waitFor(() -> items(activity, COMING_SOON).size() == 4);
		View row = row(activity, COMING_SOON, 1);
		// Without sign-in the alarm icon still takes clicks but only answers with a toast; the
		// last assertion confirms that no reminder was stored.
		row.findViewById(R.id.imageViewAlarm).performClick();
		assertEquals("Log in to set reminders", ShadowToast.getTextOfLatestToast());

		row.performClick();
		View dialog = productDetails(activity);
		// For an anonymous user the dialog hides the reminder button entirely, and the buy label
		// for this same row reads "Buy".
		assertEquals(View.GONE, dialog.findViewById(R.id.linearlayoutButtonReminder).getVisibility());
		assertEquals("Buy", text(dialog, R.id.textViewBuy));
		assertTrue(ReminderManager.getReminders().isEmpty());
	}
}
