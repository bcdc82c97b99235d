/*
 * Tests the video player activity. The player is reached by tapping an episode row in the episodes
 * list, or by an intent carrying a nid, an hd_playback flag or a view link. Robolectric plays no
 * media, so each test fires the VideoView's prepared, completion and error listeners by hand. The
 * tests then check the stream URI, the controls, the dialogs and whether the activity finishes.
 * play waits until a video URI is set or the player is finishing, so every assertion runs after
 * the video info has loaded. Login, subscription and preference changes are all made before the
 * player is built.
 */
package com.dorvofen.funimation.android.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.dorvofen.funimation.android.AppTestCase;
import com.dorvofen.funimation.android.FunimationApplication;
import com.dorvofen.funimation.android.activity.EpisodesActivity;
import com.dorvofen.funimation.android.activity.VideoPlayerActivity;
import com.dorvofen.funimation.android.activity.WebActivity;
import com.dorvofen.funimation.android.api.FunimationAPI;
import com.dorvofen.funimation.android.free.R;
import com.dorvofen.funimation.android.models.FavoriteVideo;
import com.dorvofen.funimation.server.StandInServer;
import com.dorvofen.media.phunvideoplayer.PhunVideoPlayer;
import com.dorvofen.phuncore.configmanager.ConfigManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** The video player (Robolectric plays no media: the tests call the VideoView's listeners). */
public class VideoPlayerTest extends AppTestCase {
	/**
	 * Prefix of every expected stream URI; the file name is the nid and the quality, followed by
	 * the container type.
	 */
	private static final String MEDIA = "http://127.0.0.1:8089/media/";
	private final FunimationAPI mApi = FunimationApplication.getApi();

	/** Taps the episode row of the show with this title and returns the player intent it built. */
	private static Intent tapEpisode(int show, String title) throws Exception {
		// The show id is passed as the nid extra, and each call builds a fresh EpisodesActivity.
		final Activity list = Robolectric.buildActivity(EpisodesActivity.class, new Intent().putExtra("nid", show)).setup().get();
		final View[] text = new View[1];
		// Polls the whole window for a view with the title text, which exists only once the
		// episodes have loaded.
		waitFor(() -> (text[0] = withText(list.getWindow().getDecorView(), title)) != null);
		View row = text[0];
		// Climbs from the text view to the AdapterView's direct child, so the click is made on the
		// row itself.
		while (!(row.getParent() instanceof AdapterView))
			row = (View) row.getParent();
		row.performClick();
		return waitForStarted(list);
	}

	/** Starts the player and waits for its video info to load. */
	private static VideoPlayerActivity play(Intent intent) throws Exception {
		final VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
		// isFinishing also ends the wait, so an unknown nid or a bad link that closes the player
		// does not make the wait time out.
		waitFor(() -> video(player).getVideoURIString() != null || player.isFinishing());
		return player;
	}

	private static ShadowVideoView video(Activity player) {
		return shadowOf((VideoView) player.findViewById(PhunVideoPlayer.VIDEOVIEW_ID));
	}

	private static void okDialog(String title) {
		shadowOf(Looper.getMainLooper()).idle();
		// The dialog is read after idling so one posted by a listener is shown. Its title is
		// checked before confirming, and the last idle runs what the button posts.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void videoRowPlaysWithItsControls() throws Exception {
		VideoPlayerActivity player = play(tapEpisode(101, "The Girl Who Fell Upward"));
		// a new user gets the SD stream of an HD video, no favourite and no quality menu
		assertEquals(MEDIA + "1001-sd.mp4", video(player).getVideoURIString());
		assertEquals("Blade of the Azure Sky - The Girl Who Fell Upward\nEP: 1",
				((TextView) player.findViewById(R.id.imageViewTitle)).getText().toString());
		assertEquals(View.GONE, player.findViewById(R.id.imageViewFavorite).getVisibility());
		assertNull(player.findViewById(VideoPlayerActivity.SETTINGS_ID));
		// onPrepared is fired by hand in place of a media load, and the player then starts
		// playback.
		video(player).getOnPreparedListener().onPrepared(null);
		assertEquals(ShadowVideoView.START, video(player).getCurrentVideoState());

		// The share text includes a link from the JSON config, so the test waits for ConfigManager
		// to load it.
		waitFor(() -> ConfigManager.getConfigManager().getJSONConfig() != null);
		player.findViewById(R.id.imageViewShare).performClick();
		// The started activity wraps the share intent in EXTRA_INTENT, and the text is read from
		// that inner intent.
		Intent share = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Check out Blade of the Azure Sky: The Girl Who Fell Upward on the AnimeHub App\n\n"
				+ "http://127.0.0.1:8089/pages/store", share.getStringExtra(Intent.EXTRA_TEXT));
		player.findViewById(R.id.imageViewShop).performClick();
		Intent shop = shadowOf(player).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), shop.getComponent().getClassName());
		// The shop page is built from the show id, 101.
		assertEquals("http://127.0.0.1:8089/pages/shop-101", shop.getStringExtra("url"));

		// Completing the video closes the player.
		video(player).getOnCompletionListener().onCompletion(null);
		assertTrue(player.isFinishing());
	}

	@Test
	public void subscriberSwitchesQualityFromTheMenu() throws Exception {
		// The subscription, login and HD preference are all set before play, so the HD stream and
		// the quality menu appear.
		StandInServer.setSubscribed("alice", true);
		assertTrue(mApi.login("alice", "secret1"));
		mApi.setUserVideoQuality(FunimationAPI.Quality.HD);
		VideoPlayerActivity player = play(tapEpisode(101, "The Girl Who Fell Upward"));
		assertEquals(MEDIA + "1001-hd.mp4", video(player).getVideoURIString());
		video(player).getOnPreparedListener().onPrepared(null);
		player.findViewById(VideoPlayerActivity.SETTINGS_ID).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View menu = player.findViewById(R.id.video_menu);
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertEquals("just above the control bar", player.findViewById(PhunVideoPlayer.CONTROLLAYOUT_ID).getTop(), menu.getBottom());
		// The current quality's entry is disabled.
		assertFalse(player.findViewById(R.id.textViewVideoQualityHD).isEnabled());

		VideoView view = (VideoView) player.findViewById(PhunVideoPlayer.VIDEOVIEW_ID);
		// The position is set to 60000 ms before the switch to SD loads a new URI.
		view.seekTo(60000);
		player.findViewById(R.id.textViewVideoQualitySD).performClick();
		assertEquals(MEDIA + "1001-sd.mp4", video(player).getVideoURIString());
		// the new stream picks up where the old one was
		view.seekTo(0);
		// Resetting to 0 before onPrepared shows that the 60000 ms is restored when the new stream
		// prepares.
		video(player).getOnPreparedListener().onPrepared(null);
		assertEquals(60000, view.getCurrentPosition());

		// a quality that fails to load is reported, and the player stays
		player.findViewById(R.id.textViewVideoQualityHD).performClick();
		// An error right after a quality switch brings the Quality Unavailable dialog instead of
		// closing the player.
		video(player).getOnErrorListener().onError(null, 1, 0);
		okDialog("Quality Unavailable");
		assertFalse(player.isFinishing());
	}

	@Test
	public void hlsStreamWhenTheDebugSettingAllowsIt() throws Exception {
		// hls_disable is committed as false before play, so for nid 1003 the player picks the m3u8
		// variant.
		FunimationApplication.getInstance().getCorePrefs().edit().putBoolean("hls_disable", false).commit();
		assertEquals(MEDIA + "1003-sd.m3u8", video(play(new Intent().putExtra("nid", 1003))).getVideoURIString());
	}

	@Test
	public void signedInUserTogglesTheFavourite() throws Exception {
		assertTrue(mApi.login("alice", "secret1"));
		// started with only a nid (a featured image), the player offers no favourite
		assertEquals(View.GONE, play(new Intent().putExtra("nid", 1001)).findViewById(R.id.imageViewFavorite).getVisibility());

		VideoPlayerActivity player = play(tapEpisode(101, "The Girl Who Fell Upward"));
		ImageView favourite = (ImageView) player.findViewById(R.id.imageViewFavorite);
		assertEquals(View.VISIBLE, favourite.getVisibility());
		// One click records the favourite through the API, writes a FavoriteVideo to disk, swaps
		// the icon drawable and broadcasts video_favorite_change.
		favourite.performClick();
		assertTrue(mApi.isFavoriteVideo(1001));
		assertEquals("The Girl Who Fell Upward", FavoriteVideo.fromDisk(player, 1001).getTitle());
		assertEquals(R.drawable.fun003_video_btn_favorite, shadowOf(favourite.getDrawable()).getCreatedFromResId());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(sent -> "video_favorite_change".equals(sent.getAction())));
		// A second click removes the favourite and restores the unfavorite drawable.
		favourite.performClick();
		assertFalse(mApi.isFavoriteVideo(1001));
		assertEquals(R.drawable.fun003_video_btn_unfavorite, shadowOf(favourite.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void streamErrorRetriesOnceThenTheErrorDialogClosesThePlayer() throws Exception {
		// A session is started first so its value can be compared after the error renews it.
		mApi.startSession();
		String session = mApi.getSession();
		// hd_playback asks for HD, so an SD URI after the error shows the fallback.
		VideoPlayerActivity player = play(new Intent().putExtra("nid", 1001).putExtra("hd_playback", true));
		video(player).getOnPreparedListener().onPrepared(null);
		// a failing stream renews the session and reloads in SD, silently
		video(player).getOnErrorListener().onError(null, 1, 0);
		assertNotEquals(session, mApi.getSession());
		assertEquals(MEDIA + "1001-sd.mp4", video(player).getVideoURIString());
		assertNull(ShadowDialog.getLatestDialog());

		// A second error on the same player is not retried. The Video Not Found dialog appears,
		// and confirming it finishes the player.
		video(player).getOnErrorListener().onError(null, 1, 0);
		okDialog("Video Not Found");
		assertTrue(player.isFinishing());

		// the next player retries too
		session = mApi.getSession();
		// The retry is per player: a new player again renews the session and falls back to SD on
		// its first error.
		player = play(new Intent().putExtra("nid", 1001).putExtra("hd_playback", true));
		video(player).getOnPreparedListener().onPrepared(null);
		video(player).getOnErrorListener().onError(null, 1, 0);
		assertNotEquals(session, mApi.getSession());
		assertEquals(MEDIA + "1001-sd.mp4", video(player).getVideoURIString());
	}

	@Test
	public void dataUriPlaysItsNidAndAnUnknownNidCloses() throws Exception {
		// The nid is taken from the view link's path, and SD is played even though hd_playback is
		// set.
		VideoPlayerActivity player = play(new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:8089/video/1001"))
				.putExtra("hd_playback", true));
		assertEquals(MEDIA + "1001-sd.mp4", video(player).getVideoURIString());

		// An unknown nid finishes the player and shows a toast.
		assertTrue(play(new Intent().putExtra("nid", 9999)).isFinishing());
		assertEquals("This video is not available", ShadowToast.getTextOfLatestToast());
		// so does a link without a video id
		assertTrue(play(new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:8089/video"))).isFinishing());
	}
}
