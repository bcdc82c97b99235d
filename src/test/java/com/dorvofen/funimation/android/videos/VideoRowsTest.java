/*
 * Drives the episode list under Robolectric and checks what tapping a video row does. It checks
 * whether the started intent asks for HD, and whether a mature video opens a dialog instead of
 * starting anything. It also checks that a favourite set in the player marks the row once the list
 * is built again. The tests log in and change the quality setting on one shared API between taps,
 * so each tap is expected to see the state set just before it, without restarting the activity.
 */
package com.dorvofen.funimation.android.videos;

import static com.dorvofen.funimation.android.videos.VideoListsTest.handsetTab;
import static com.dorvofen.funimation.android.videos.VideoListsTest.start;
import static com.dorvofen.funimation.android.videos.VideoListsTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;

import com.dorvofen.funimation.android.AppTestCase;
import com.dorvofen.funimation.android.FunimationApplication;
import com.dorvofen.funimation.android.activity.EpisodesActivity;
import com.dorvofen.funimation.android.activity.LoginActivity;
import com.dorvofen.funimation.android.activity.VideoPlayerActivity;
import com.dorvofen.funimation.android.api.FunimationAPI;
import com.dorvofen.funimation.android.free.R;
import com.dorvofen.funimation.server.StandInServer;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** A video list's row, its play choice (SD/HD, mature content) and its favourite mark. */
public class VideoRowsTest extends AppTestCase {
	/**
	 * Login, quality and favourites are changed through this API, and the activity under test is
	 * expected to see them on its next tap.
	 */
	private final FunimationAPI mApi = FunimationApplication.getApi();

	/** Taps the row and returns what it started, or null. */
	private static Intent tap(EpisodesActivity activity, AdapterView<?> list, int row) {
		list.getChildAt(row).performClick();
		// The click's handler may post work, so the main looper is idled first. Then the shadow is
		// asked for the activity that was started, which takes it off the queue so each tap sees
		// only its own intent.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void hdPlaybackNeedsASubscriberWhoChoseHd() throws Exception {
		// The subscription is set on the server before login, because the flag reaches the app
		// with the session that login returns.
		StandInServer.setSubscribed("alice", true);
		assertTrue(mApi.login("alice", "secret1"));
		mApi.setUserVideoQuality(FunimationAPI.Quality.HD);
		EpisodesActivity activity = start(EpisodesActivity.class, "nid", 109);
		AdapterView<?> all = handsetTab(activity, "All");
		// the user's quality filters the list: only the show's HD episode
		assertEquals(Arrays.asList("Shared Studio"), titles(all));
		// HD quality together with a subscription gives an intent with hd_playback set true.
		assertTrue(tap(activity, all, 0).getBooleanExtra("hd_playback", false));

		mApi.setUserVideoQuality(FunimationAPI.Quality.SD);
		// With SD the extra is left out rather than set false, so its presence is what gets
		// checked.
		assertFalse(tap(activity, all, 0).hasExtra("hd_playback"));

		mApi.setUserVideoQuality(FunimationAPI.Quality.HD);
		// Quality goes back to HD so that only the subscription differs. Taking the subscription
		// away counts only after the fresh login below.
		StandInServer.setSubscribed("alice", false);
		assertTrue(mApi.login("alice", "secret1"));
		assertFalse(tap(activity, all, 0).hasExtra("hd_playback"));
	}

	@Test
	public void matureVideoPlaysForAdultsOnlyAndAsksAnonymousUsersToLogIn() throws Exception {
		EpisodesActivity activity = start(EpisodesActivity.class, "nid", 108);
		AdapterView<?> all = handsetTab(activity, "All");
		// Anonymous: the mature row starts nothing and shows a dialog instead.
		assertNull(tap(activity, all, 0));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("This video is for mature audiences. Log in to watch it.", shadowOf(dialog).getMessage().toString());
		// The positive button leads to the login screen. The looper is idled so that start is
		// recorded before it is read.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		assertTrue(mApi.login("kenji", "secret2"));
		// This signed-in user is still refused, with no offer to log in and no negative button
		// shown.
		assertNull(tap(activity, all, 0));
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("This video is for mature audiences only.", shadowOf(dialog).getMessage().toString());
		assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());

		assertTrue(mApi.login("alice", "secret1"));
		// Allowed through, the intent carries the row's video nid.
		assertEquals(1016, tap(activity, all, 0).getIntExtra("nid", 0));
	}

	@Test
	public void favouriteSetInThePlayerMarksTheRow() throws Exception {
		assertTrue(mApi.login("alice", "secret1"));
		// The controller is kept so the list can be recreated later.
		ActivityController<EpisodesActivity> list = Robolectric.buildActivity(EpisodesActivity.class,
				new Intent().putExtra("nid", 106)).setup();
		AdapterView<?> recent = handsetTab(list.get(), "Recent");
		assertEquals(View.GONE, recent.getChildAt(0).findViewById(R.id.imageViewTagFav).getVisibility());

		// Two passes: the first click marks the video as a favourite and the second clears it.
		for (boolean favourite : new boolean[] { true, false }) {
			// The player is built from the row tap's own intent, so it gets exactly the extras the
			// list sent.
			final VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, tap(list.get(), recent, 0)).setup().get();
			// The favourite button is clicked only after waitFor sees it visible.
			waitFor(() -> player.findViewById(R.id.imageViewFavorite).getVisibility() == View.VISIBLE);
			player.findViewById(R.id.imageViewFavorite).performClick();
			assertEquals(favourite, mApi.isFavoriteVideo(1013));
			// back from the landscape player the list is built again
			list.recreate();
			// Recreating gives a new activity, so the tab is looked up again rather than reusing
			// the old view.
			recent = handsetTab(list.get(), "Recent");
			assertEquals(favourite ? View.VISIBLE : View.GONE, recent.getChildAt(0).findViewById(R.id.imageViewTagFav).getVisibility());
		}
	}
}
