/*
 * Drives the shows screen and the single-show screen under Robolectric with tablet qualifiers, and
 * checks what the details pane loads and where its taps lead. Each helper builds an activity and
 * polls with waitFor until the details fragment's two progress bars are gone. It then returns that
 * fragment, and the tests read its views through view(). Landscape tests reach details through
 * showsDetails, which relies on the shows screen opening its first show by itself. Portrait tests
 * go through sevenInchDetails, which taps a list row, checks the started intent and builds the
 * show activity from that intent. Intents the screens start are captured with waitForStarted and
 * asserted on, not launched.
 */
package com.dorvofen.funimation.android.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvofen.funimation.android.AppTestCase;
import com.dorvofen.funimation.android.FunimationApplication;
import com.dorvofen.funimation.android.activity.ShowsActivity;
import com.dorvofen.funimation.android.activity.SimilarShowsActivity;
import com.dorvofen.funimation.android.activity.TabletShowActivity;
import com.dorvofen.funimation.android.activity.VideosActivity;
import com.dorvofen.funimation.android.free.R;
import com.dorvofen.funimation.android.views.AbsTabbedView;
import com.dorvofen.funimation.android.views.TabbedGridView;
import com.dorvofen.funimation.android.views.TabbedListView;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** On a tablet: ShowDetailFragment in ShowsActivity (landscape) and, from its list, TabletShowActivity (portrait). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TabletShowTest extends AppTestCase {
	/**
	 * Robolectric resource qualifiers, both with a smallest width of 600dp. LAND is a wide
	 * landscape screen where the shows activity has a details pane. PORT is an upright screen
	 * where it has none, which sevenInchDetails asserts.
	 */
	static final String LAND = "sw600dp-w1024dp-h600dp-land", PORT = "sw600dp-w600dp-h960dp-port";

	/** The shows screen; its details pane opens the first show, Blade of the Azure Sky (101). */
	static Fragment showsDetails() throws Exception {
		// setup() runs the activity through create, start, resume and visible, so its fragments
		// are attached before the wait begins.
		final ShowsActivity activity = Robolectric.buildActivity(ShowsActivity.class).setup().get();
		// The fragment can exist before its data is in, so the wait is on loaded() and not on the
		// tag lookup alone. The lookup runs again on every poll instead of holding a reference.
		waitFor(() -> loaded(activity.getSupportFragmentManager().findFragmentByTag("show_details")));
		return activity.getSupportFragmentManager().findFragmentByTag("show_details");
	}

	/** The shows screen held upright lists the shows alone; a tap on the show at this row opens its own screen. */
	static Fragment sevenInchDetails(int row, int nid, String title) throws Exception {
		final ShowsActivity shows = Robolectric.buildActivity(ShowsActivity.class).setup().get();
		// No details placeholder exists upright, which is why the tapped show must open in its own
		// activity.
		assertNull(shows.findViewById(R.id.fragment_placeholder_details));
		// A Callable so that every call re-reads the list view through the fragment manager,
		// instead of keeping one found before the list was filled.
		final Callable<ListView> list = () -> ((ListFragment) shows.getSupportFragmentManager().findFragmentByTag("showListFrag")).getListView();
		// A row can be clicked only once the list has a child past it; for example, row 1 needs at
		// least two children.
		waitFor(() -> list.call().getChildCount() > row);
		list.call().getChildAt(row).performClick();
		// The intent is only recorded by Robolectric, not launched, so it is checked here and then
		// used to build the target activity by hand.
		Intent intent = waitForStarted(shows);
		assertEquals(TabletShowActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(nid, intent.getIntExtra("nid", 0));
		assertEquals(title, intent.getStringExtra("title"));
		final TabletShowActivity activity = Robolectric.buildActivity(TabletShowActivity.class, intent).setup().get();
		// In this activity the detail fragment is tagged "detail_frag", unlike "show_details" on
		// the shows screen.
		waitFor(() -> loaded(activity.getSupportFragmentManager().findFragmentByTag("detail_frag")));
		Fragment details = activity.getSupportFragmentManager().findFragmentByTag("detail_frag");
		// The title view holds the upper-cased title, so the expected value is
		// title.toUpperCase().
		assertEquals(title.toUpperCase(), ((TextView) view(details, R.id.textViewShowTitle)).getText().toString());
		return details;
	}

	/** Show, videos and similar shows are in. */
	static boolean loaded(Fragment details) {
		// The null checks come first so this can be polled before the fragment or its view exist.
		// Both progress bars must be GONE; otherwise a test could read the video tabs or the
		// similar shows before they are filled.
		return details != null && details.getView() != null
				&& details.getView().findViewById(R.id.progressBarVideoContent).getVisibility() == View.GONE
				&& details.getView().findViewById(R.id.progressBarSimilarShows).getVisibility() == View.GONE;
	}

	static View view(Fragment details, int id) {
		return details.getView().findViewById(id);
	}

	/**
	 * Tab names are joined with commas by asking for indexes from 0 upward until getNameForTab
	 * throws IndexOutOfBoundsException, which is the only end signal used. With three tabs the
	 * fourth call throws and the result is "A,B,C". Tab 0 is read outside the try, so a view with
	 * no tabs lets the exception escape.
	 */
	static String tabs(AbsTabbedView<?> tabbed) {
		String names = tabbed.getNameForTab(0);
		try {
			for (int i = 1; ; i++)
				names += "," + tabbed.getNameForTab(i);
		} catch (IndexOutOfBoundsException end) {
			return names;
		}
	}

	/**
	 * The pane shows show 101 with all four video kinds as tabs. The load-more link starts the
	 * videos activity for the first tab's type, Episodes, and for nid 101.
	 */
	@Test
	@Config(qualifiers = LAND)
	public void detailsFillVideoTabsProductAndAllVideosLink() throws Exception {
		Fragment details = showsDetails();
		assertEquals("BLADE OF THE AZURE SKY", ((TextView) view(details, R.id.textViewShowTitle)).getText().toString());
		assertEquals("Episodes,Movies,Clips,Trailers", tabs((TabbedGridView) view(details, R.id.tabbedGridView1)));
		assertEquals("Blade of the Azure Sky: Season 1", ((TextView) view(details, R.id.textViewFeaturedProductTitle)).getText().toString());
		// No one is logged in here, so the My Shows button stays hidden; the assertion message
		// names that case.
		assertEquals("anonymous", View.GONE, view(details, R.id.linearlayoutButtonMyShows).getVisibility());

		view(details, R.id.textViewLoadMore).performClick();
		Intent next = waitForStarted(details.getActivity());
		assertEquals(VideosActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Episodes", next.getStringExtra("video_type"));
		assertEquals(101, next.getIntExtra("nid", 0));
	}

	/**
	 * The wrapper holds five similar shows, while the more link carries all six nids. Tapping the
	 * first similar show replaces the pane's fragment with one whose nid argument is 102.
	 */
	@Test
	@Config(qualifiers = LAND)
	public void similarShowsOpenInThePaneAndMoreListsThemAll() throws Exception {
		final Fragment details = showsDetails();
		ViewGroup similar = (ViewGroup) view(details, R.id.linearLayoutSimilarShowsWrapper);
		assertEquals(5, similar.getChildCount());
		view(details, R.id.textViewSimilarShowsLoadMore).performClick();
		Intent next = waitForStarted(details.getActivity());
		assertEquals(SimilarShowsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(Arrays.asList(102, 104, 107, 110, 111, 112), next.getIntegerArrayListExtra("show_nids"));

		similar.getChildAt(0).performClick();
		final FragmentActivity activity = details.getActivity();
		// "show_details" is looked up on every poll because the fragment under that tag changes to
		// the similar show; the nid check tells the new fragment from the old one.
		waitFor(() -> loaded(activity.getSupportFragmentManager().findFragmentByTag("show_details"))
				&& activity.getSupportFragmentManager().findFragmentByTag("show_details").getArguments().getInt("nid") == 102);
	}

	@Test
	@Config(qualifiers = LAND)
	public void longDescriptionOpensTheDetailsDialog() throws Exception {
		Fragment details = showsDetails();
		// lets the layout pass run that checks the description's length
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// performClick returns true only when a click listener ran. This asserts that the
		// description became clickable once its length was measured.
		assertTrue(view(details, R.id.textViewShowDescription).performClick());
		// Running the main looper commits the pending transaction that adds the "dialog_details"
		// fragment, so the lookup below finds it.
		shadowOf(Looper.getMainLooper()).idle();
		View dialog = ((DialogFragment) details.getFragmentManager().findFragmentByTag("dialog_details")).getView();
		ViewGroup stars = (ViewGroup) dialog.findViewById(R.id.linearLayoutStarRatings);
		assertEquals(5, stars.getChildCount());
		// Five star views, with the fifth drawn from the half-star resource, match a rating of
		// four and a half, as the message states.
		assertEquals("4500 votes: four stars and a half", R.drawable.fun003_shows_star_half,
				shadowOf(((ImageView) stars.getChildAt(4)).getDrawable()).getCreatedFromResId());
		assertEquals("Action, Adventure", ((TextView) dialog.findViewById(R.id.textViewShowDetailsGenre)).getText().toString());
	}

	/**
	 * Show 102 is on row 1 and has only episodes and clips. So it has two tabs, no load-more link,
	 * and no link for more similar shows.
	 */
	@Test
	@Config(qualifiers = PORT)
	public void showWithoutSomeKindsHasNoTabsForThem() throws Exception {
		final Fragment details = sevenInchDetails(1, 102, "Cafe Meow Meow");
		TabbedListView tabbed = (TabbedListView) view(details, R.id.tabbedListView);
		assertEquals("Episodes,Clips", tabs(tabbed));
		assertEquals(View.GONE, view(details, R.id.textViewLoadMore).getVisibility());
		assertEquals("two similar shows, no more link", View.GONE, view(details, R.id.textViewSimilarShowsLoadMore).getVisibility());

		((ViewGroup) view(details, R.id.linearLayoutSimilarShowsWrapper)).getChildAt(0).performClick();
		final FragmentActivity activity = details.getActivity();
		waitFor(() -> loaded(activity.getSupportFragmentManager().findFragmentByTag("detail_frag"))
				&& activity.getSupportFragmentManager().findFragmentByTag("detail_frag").getArguments().getInt("nid") == 106);
		// Exactly one back stack entry shows that the similar show (nid 106) replaced the detail
		// fragment inside this same activity through a back-stacked transaction.
		assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
	}

	/**
	 * The activity is built directly for show 101 in portrait. A landscape configuration change
	 * must then make it finish with RESULT_OK.
	 */
	@Test
	@Config(qualifiers = PORT)
	public void sevenInchScreenEndsWhenTurnedToLandscape() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TabletShowActivity.class).putExtra("nid", 101);
		ActivityController<TabletShowActivity> controller = Robolectric.buildActivity(TabletShowActivity.class, intent).setup();
		// The copy keeps every other setting of the current configuration, so orientation is the
		// only thing that changes.
		Configuration land = new Configuration(controller.get().getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(land);
		assertTrue(controller.get().isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
	}

	@Test
	@Config(qualifiers = PORT)
	public void myShowsButtonSubscribesThenUnsubscribes() throws Exception {
		// Logging in first makes the My Shows button available. It starts with the subscribe icon
		// because the account has no shows yet.
		FunimationApplication.getApi().login("alice", "secret1");
		final Fragment details = sevenInchDetails(0, 101, "Blade of the Azure Sky");
		final TextView myShows = (TextView) view(details, R.id.textViewButtonMyShows);
		// Index 0 of getCompoundDrawables is the left drawable; getCreatedFromResId tells which
		// resource it was loaded from.
		assertEquals(R.drawable.action_show_subscribe, shadowOf(myShows.getCompoundDrawables()[0]).getCreatedFromResId());

		view(details, R.id.linearlayoutButtonMyShows).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Subscribing goes through a dialog tagged "details": Okay, then Done. Once it is gone,
		// the API reports show 101 as subscribed and the icon has switched to unsubscribe.
		View dialog = details.getFragmentManager().findFragmentByTag("details").getView();
		dialog.findViewById(R.id.buttonOkay).performClick();
		dialog.findViewById(R.id.buttonDone).performClick();
		waitFor(() -> details.getFragmentManager().findFragmentByTag("details") == null);
		assertTrue(FunimationApplication.getApi().isSubscribedToShow(101));
		assertEquals(R.drawable.action_show_unsubscribe, shadowOf(myShows.getCompoundDrawables()[0]).getCreatedFromResId());

		// A second tap unsubscribes without any dialog steps. My Shows is then empty and the icon
		// is back to subscribe.
		view(details, R.id.linearlayoutButtonMyShows).performClick();
		waitFor(() -> details.getFragmentManager().findFragmentByTag("details") == null);
		assertTrue(FunimationApplication.getApi().getMyShows().isEmpty());
		assertEquals(R.drawable.action_show_subscribe, shadowOf(myShows.getCompoundDrawables()[0]).getCreatedFromResId());
	}
}
