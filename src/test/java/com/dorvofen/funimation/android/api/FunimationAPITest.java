/*
 * Calls the API object held by the application directly, with no screen, to check the rules the
 * screens depend on. Those rules are: a session stays anonymous until a login succeeds, genre
 * filtering and alphabetical sort work, EpisodeAllLoader's pages line up with the unpaged list,
 * and favourites stay with the user across logout. Login state set by one call is seen by the
 * next, since all calls go through this one object.
 */
package com.dorvofen.funimation.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.dorvofen.funimation.android.AppTestCase;
import com.dorvofen.funimation.android.FunimationApplication;
import com.dorvofen.funimation.android.api.FunimationAPI.Genre;
import com.dorvofen.funimation.android.api.FunimationAPI.Rating;
import com.dorvofen.funimation.android.api.FunimationAPI.Sort;
import com.dorvofen.funimation.android.api.FunimationAPI.SortType;
import com.dorvofen.funimation.android.loaders.EpisodeAllLoader;
import com.dorvofen.funimation.android.models.Episode;
import com.dorvofen.funimation.android.models.Show;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The rules of the API that the screens rest on, against the stand-in server. */
public class FunimationAPITest extends AppTestCase {
	/**
	 * Read when the test instance is made, so it is whatever API object the application holds at
	 * that moment.
	 */
	private final FunimationAPI api = FunimationApplication.getApi();

	@Test
	public void sessionIsAnonymousUntilLoginSucceeds() throws Exception {
		assertTrue(api.startSession());
		assertTrue(api.getUser().isAnonymous());
		// A failed login leaves the session anonymous.
		assertFalse(api.login("alice", "nope"));
		assertTrue(api.getUser().isAnonymous());
		assertTrue(api.login("alice", "secret1"));
		assertFalse(api.getUser().isAnonymous());
	}

	@Test
	public void genreFilterNarrowsAndSortOrders() {
		api.startSession();
		List<Show> all = api.getShows(SortType.ALPHA, Sort.ASC, Rating.ALL, Genre.ALL, false, -1, null);
		List<Show> horror = api.getShows(SortType.ALPHA, Sort.ASC, Rating.ALL,
				FunimationAPI.getGenreFromString("horror"), false, -1, null);
		// The filtered list has to be a non-empty proper subset, so a filter that returned
		// everything or nothing fails here.
		assertTrue(horror.size() > 0 && horror.size() < all.size());
		for (Show show : horror)
			assertTrue(show.getGenre().toLowerCase().contains("horror"));
		// Order is checked pair by pair, ignoring case; equal titles are allowed.
		for (int i = 1; i < all.size(); i++)
			assertTrue(all.get(i - 1).getTitle().compareToIgnoreCase(all.get(i).getTitle()) <= 0);
		assertEquals("Blade of the Azure Sky", api.getAllShowsByName("blade").get(0).getTitle());
	}

	@Test
	public void secondPageFollowsTheFirst() {
		api.startSession();
		List<Integer> pages = new ArrayList<Integer>();
		// Pages 0 and 1 are loaded separately and joined. The result must equal the start of the
		// unpaged list, so page 1 has to continue exactly where page 0 ended, with no gap or
		// overlap.
		for (int page = 0; page < 2; page++) {
			Bundle args = new Bundle();
			args.putInt("page", page);
			for (Episode episode : new EpisodeAllLoader(RuntimeEnvironment.getApplication(), args).loadInBackground())
				pages.add(episode.getNID());
		}
		List<Episode> whole = api.getAllEpisodes(-1, Rating.ALL, Genre.ALL, FunimationAPI.Language.All,
				FunimationAPI.Quality.ALL, null, -1, false);
		for (int i = 0; i < pages.size(); i++)
			assertEquals((int) pages.get(i), whole.get(i).getNID());
	}

	@Test
	public void favouritesStayWithTheUser() throws Exception {
		api.startSession();
		assertTrue(api.login("alice", "secret1"));
		assertTrue(api.favoriteVideo(201));
		// After logout the favourite is not reported, and logging back in brings it back, so it is
		// kept for the user rather than for the session.
		api.logout();
		assertFalse(api.isFavoriteVideo(201));
		assertTrue(api.login("alice", "secret1"));
		assertTrue(api.isFavoriteVideo(201));
		assertTrue(api.unfavoriteVideo(201));
		assertFalse(api.isFavoriteVideo(201));
	}
}
