/*
 * Checks ShowActivity on a handset layout: the show's details, the screens its links start, which
 * kinds of video are offered to whom, an unknown show, and subscribing with alerts. open(nid)
 * builds the screen for one show and waits for its progress bar to go. menu(activity) runs the
 * options menu through creation and preparation as the framework would, and shown reads a view's
 * visibility. Sign-in and subscription state are set through the API and the server before open,
 * so each screen is built with them already in place.
 */
package com.dorvofen.funimation.android.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvofen.funimation.android.AppTestCase;
import com.dorvofen.funimation.android.FunimationApplication;
import com.dorvofen.funimation.android.activity.EpisodesActivity;
import com.dorvofen.funimation.android.activity.ShowActivity;
import com.dorvofen.funimation.android.activity.VideoPlayerActivity;
import com.dorvofen.funimation.android.activity.WebActivity;
import com.dorvofen.funimation.android.api.FunimationAPI;
import com.dorvofen.funimation.android.fragments.FunimationProgressDialog;
import com.dorvofen.funimation.android.free.R;
import com.dorvofen.funimation.android.models.Show;
import com.dorvofen.funimation.server.StandInServer;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;

/** On a handset: ShowActivity, its links, the free-edition rule and show alerts. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HandsetShowTest extends AppTestCase {
	static ShowActivity open(int nid) throws Exception {
		// The show is chosen only by the nid extra; 999 names no show on the server.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowActivity.class).putExtra("nid", nid);
		final ShowActivity activity = Robolectric.buildActivity(ShowActivity.class, intent).setup().get();
		// The progress bar going to GONE ends the wait both for a found show and for an unknown
		// one.
		waitFor(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		// lets the layout pass run that checks the description's length
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return activity;
	}

	/** The options menu as the activity builds and prepares it. */
	static Menu menu(Activity activity) {
		Menu menu = new RoboMenu(activity);
		// Item visibility is read only after both calls: creation fills the RoboMenu and
		// preparation then adjusts it. The view argument is null because no panel view is
		// involved.
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu;
	}

	static boolean shown(Activity activity, int id) {
		// Only VISIBLE counts; INVISIBLE and GONE both read as not shown.
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void showOpensItsVideosTrailerAndStore() throws Exception {
		ShowActivity activity = open(101);
		assertEquals("Blade of the Azure Sky", activity.getSupportActionBar().getTitle());
		assertEquals(1, ((LinearLayout) activity.findViewById(R.id.linearLayoutMaturityRatings)).getChildCount());
		TextView description = (TextView) activity.findViewById(R.id.textViewShowDescription);
		assertTrue(description.getText().toString().startsWith("A young swordswoman"));
		// performClick returns true only when a click listener runs, which here means the
		// description was long enough to be tappable. The click then lifts the line limit to
		// Integer.MAX_VALUE.
		assertTrue("a long description taps open", description.performClick());
		assertEquals(Integer.MAX_VALUE, description.getMaxLines());

		// The episodes link passes the show's nid and title, while the trailer link passes the
		// trailer's own nid, 1033.
		activity.findViewById(R.id.textViewEpisodes).performClick();
		Intent next = waitForStarted(activity);
		assertEquals(EpisodesActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(101, next.getIntExtra("nid", 0));
		assertEquals("Blade of the Azure Sky", next.getStringExtra("title"));
		activity.findViewById(R.id.linearLayoutButtonTrailer).performClick();
		next = waitForStarted(activity);
		assertEquals(VideoPlayerActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1033, next.getIntExtra("nid", 0));
		activity.findViewById(R.id.linearLayoutButtonBuy).performClick();
		next = waitForStarted(activity);
		assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getStringExtra("url").endsWith("/pages/shop-101"));
	}

	@Test
	public void moviesShowOnlyToSubscribersAndMissingKindsHaveNoLinks() throws Exception {
		// Anonymous on the free edition, the movies link is hidden for show 101, the same show
		// that shows it below once a subscriber signs in.
		assertFalse("free edition, no subscription", shown(open(101), R.id.textViewMovies));

		// The subscription is set on the server before login, so the account is already subscribed
		// when the app signs in.
		StandInServer.setSubscribed("alice", true);
		FunimationApplication.getApi().login("alice", "secret1");
		ShowActivity activity = open(101);
		assertTrue(shown(activity, R.id.textViewMovies));
		assertTrue(shown(activity, R.id.textViewTrailers));

		activity = open(102);
		assertFalse(shown(activity, R.id.textViewMovies));
		assertFalse(shown(activity, R.id.textViewTrailers));
		assertTrue(shown(activity, R.id.textViewClips));
		// Show 102 has no trailer and no UPC, so the whole button bar is hidden rather than single
		// buttons.
		assertFalse("no trailer, no UPC", shown(activity, R.id.linearLayoutButtonBar));
		assertFalse("a short description", activity.findViewById(R.id.textViewShowDescription).performClick());
	}

	@Test
	public void unknownShowShowsNoResults() throws Exception {
		ShowActivity activity = open(999);
		assertTrue(shown(activity, R.id.noResults));
		assertFalse(shown(activity, R.id.scrollViewShowInfo));
	}

	@Test
	public void subscribeWithAlertsThenUnsubscribe() throws Exception {
		// Before login the subscribe item exists in the menu but is hidden.
		assertFalse("anonymous: no show options", menu(open(101)).findItem(R.id.subscribe).isVisible());

		final FunimationAPI api = FunimationApplication.getApi();
		api.login("alice", "secret1");
		final ShowActivity activity = open(101);
		assertTrue(menu(activity).findItem(R.id.subscribe).isVisible());
		shadowOf(activity).clickMenuItem(R.id.subscribe);
		// Idling lets the dialog fragment commit so that it can be found by the "dialog" tag.
		shadowOf(Looper.getMainLooper()).idle();
		View dialog = activity.getSupportFragmentManager().findFragmentByTag("dialog").getView();
		assertTrue(((TextView) dialog.findViewById(R.id.textViewMessage)).getText().toString().contains("Blade of the Azure Sky"));
		// Okay is pressed first, then streaming alerts, the only ones turned on, are checked and
		// Done is pressed, all on the same dialog view.
		dialog.findViewById(R.id.buttonOkay).performClick();
		((CheckBox) dialog.findViewById(R.id.checkBoxStreaming)).setChecked(true);
		dialog.findViewById(R.id.buttonDone).performClick();
		// The wait ends when no fragment holds the "dialog" tag; the API's list of the user's
		// shows is then read to see the result.
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") == null);
		Show mine = api.getMyShows().get(0);
		assertEquals(101, mine.getNID());
		assertTrue(mine.isAlertedStreaming());
		assertTrue(menu(activity).findItem(R.id.unsubscribe).isVisible());

		shadowOf(activity).clickMenuItem(R.id.unsubscribe);
		// Unsubscribing also uses a dialog under the "dialog" tag, so the same wait ends it.
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") == null);
		assertTrue(api.getMyShows().isEmpty());
		assertTrue(menu(activity).findItem(R.id.subscribe).isVisible());
	}

	@Test
	public void turnedWhileTheUnsubscribeProgressShows() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowActivity.class).putExtra("nid", 101);
		ActivityController<ShowActivity> controller = Robolectric.buildActivity(ShowActivity.class, intent).setup();
		// The progress dialog is shown directly, with no request running, so only the fragment's
		// survival across recreate is tested.
		FunimationProgressDialog.getInstance("Unsubscribing").show(controller.get().getSupportFragmentManager(), "dialog");
		shadowOf(Looper.getMainLooper()).idle();
		controller.recreate();
		// After recreate the fragment manager holds a FunimationProgressDialog again under the
		// same tag.
		assertTrue(controller.get().getSupportFragmentManager().findFragmentByTag("dialog") instanceof FunimationProgressDialog);
	}
}
