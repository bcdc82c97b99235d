/*
 * Covers the favourite videos screen on handset and tablet through one shared scenario. Setup
 * saves two episodes of one show as favourites, both on disk and through the API, and the screen
 * lists them. A tap starts the player with the tapped video's nid. Removing favourites through the
 * API and then pausing and resuming the screen shrinks the list until the empty adapter shows. The
 * shown helper polls for the layout's list view and a settled adapter, because the list is filled
 * after setup returns and rebuilt on resume.
 */
package com.dorvofen.funimation.android.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dorvofen.funimation.android.AppTestCase;
import com.dorvofen.funimation.android.FunimationApplication;
import com.dorvofen.funimation.android.activity.SettingsMyVideosActivity;
import com.dorvofen.funimation.android.activity.VideoPlayerActivity;
import com.dorvofen.funimation.android.adapters.FavoriteVideoAdapter;
import com.dorvofen.funimation.android.adapters.NoFavoriteVideosAdapter;
import com.dorvofen.funimation.android.api.FunimationAPI;
import com.dorvofen.funimation.android.free.R;
import com.dorvofen.funimation.android.models.Episode;
import com.dorvofen.funimation.android.models.FavoriteVideo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** My videos, for a signed-in user with two favourites (saved as the player saves them). */
public class MyVideosTest extends AppTestCase {
	private FunimationAPI mApi;

	@Before
	public void signInWithTwoFavourites() throws Exception {
		mApi = FunimationApplication.getApi();
		assertTrue(mApi.login("kenji", "secret2"));
		for (Episode episode : mApi.getShowDescriptionEpisodes(102, false, 2)) {
			// Each episode is written to disk as a FavoriteVideo and also favourited through the
			// API.
			new FavoriteVideo(episode.getJSON()).toDisk(RuntimeEnvironment.getApplication());
			assertTrue(mApi.favoriteVideo(episode.getNID()));
		}
	}

	/** The handset list or tablet grid once it is no longer loading. */
	private static AdapterView<?> shown(SettingsMyVideosActivity activity) throws Exception {
		// A one-element array lets the lambda hand back the view it found.
		final AdapterView<?>[] list = new AdapterView<?>[1];
		waitFor(() -> {
			// The view is looked up again on every poll, with the grid id when isTablet is true,
			// because it may not yet exist or hold its final adapter.
			list[0] = (AdapterView<?>) activity.findViewById(activity.isTablet() ? R.id.gridViewTabletMyAlerts : android.R.id.list);
			return list[0] != null && (list[0].getAdapter() instanceof FavoriteVideoAdapter || list[0].getAdapter() instanceof NoFavoriteVideosAdapter);
		});
		return list[0];
	}

	private void playsOneAndDropsTheRemoved() throws Exception {
		// The controller is kept so the same activity can be paused and resumed later.
		ActivityController<SettingsMyVideosActivity> controller = Robolectric.buildActivity(SettingsMyVideosActivity.class);
		SettingsMyVideosActivity activity = controller.setup().get();
		AdapterView<?> list = shown(activity);
		FavoriteVideoAdapter videos = (FavoriteVideoAdapter) list.getAdapter();
		assertEquals(2, videos.getRealItemCount());
		assertEquals("Welcome to Cafe Meow Meow", ((TextView) list.getChildAt(0).findViewById(R.id.textViewVideoTitle)).getText().toString());
		// a tap plays one
		list.getChildAt(0).performClick();
		// waitForStarted returns the intent the activity started, and its nid extra must be the
		// tapped video's.
		Intent play = waitForStarted(activity);
		assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(1003, play.getIntExtra("nid", 0));

		// unfavourited in the player, the list leaves it when the screen is back
		assertTrue(mApi.unfavoriteVideo(1003));
		// Pausing and resuming makes the screen reload, so the removed nid drops out and only 1004
		// remains, as item 0.
		controller.pause().resume();
		videos = (FavoriteVideoAdapter) shown(activity).getAdapter();
		assertEquals(1, videos.getRealItemCount());
		assertEquals(1004, videos.getItem(0).getNID());

		assertTrue(mApi.unfavoriteVideo(1004));
		controller.pause().resume();
		// Once the API holds no favourites, resuming switches the list to NoFavoriteVideosAdapter.
		assertTrue(shown(activity).getAdapter() instanceof NoFavoriteVideosAdapter);
	}

	@Test
	public void handsetListPlaysAndDropsFavourites() throws Exception {
		playsOneAndDropsTheRemoved();
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void tabletGridPlaysAndDropsFavourites() throws Exception {
		playsOneAndDropsTheRemoved();
	}
}
