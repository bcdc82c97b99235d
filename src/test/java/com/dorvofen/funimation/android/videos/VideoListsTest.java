/*
 * Checks the video lists: the handset Episodes, Clips, Trailers and Movies screens with Recent,
 * Popular and All tabs, and the tablet videos screen with its grid tabs. Paging, empty results,
 * filter changes, and the sort each loader asks for are all covered. start builds an activity from
 * name/value pairs of extras. handsetTab and tabletTab tap a tab by its text and poll until its
 * content settles: on the handset until the adapter is no longer a LoadAdapter, on the tablet
 * through the tab's loader callback flags. titles() then builds each row's view from the adapter
 * and collects the titles. The last test calls loaders directly, with no activity, and checks the
 * first three nids of each sort.
 */
package com.dorvofen.funimation.android.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dorvofen.funimation.android.AppTestCase;
import com.dorvofen.funimation.android.FunimationApplication;
import com.dorvofen.funimation.android.activity.ClipsActivity;
import com.dorvofen.funimation.android.activity.EpisodesActivity;
import com.dorvofen.funimation.android.activity.MoviesActivity;
import com.dorvofen.funimation.android.activity.TrailersActivity;
import com.dorvofen.funimation.android.activity.VideoPlayerActivity;
import com.dorvofen.funimation.android.activity.VideosActivity;
import com.dorvofen.funimation.android.adapters.LoadAdapter;
import com.dorvofen.funimation.android.adapters.NoResultsAdapter;
import com.dorvofen.funimation.android.api.FunimationAPI;
import com.dorvofen.funimation.android.fragments.AbsTabletVideosFragment;
import com.dorvofen.funimation.android.free.R;
import com.dorvofen.funimation.android.loaders.AbsVideosLoader;
import com.dorvofen.funimation.android.loaders.ClipsAllLoader;
import com.dorvofen.funimation.android.loaders.ClipsPopularLoader;
import com.dorvofen.funimation.android.loaders.ClipsRecentLoader;
import com.dorvofen.funimation.android.loaders.EpisodeAllLoader;
import com.dorvofen.funimation.android.loaders.EpisodePopularLoader;
import com.dorvofen.funimation.android.loaders.EpisodeRecentLoader;
import com.dorvofen.funimation.android.loaders.MoviesAllLoader;
import com.dorvofen.funimation.android.loaders.MoviesPopularLoader;
import com.dorvofen.funimation.android.loaders.MoviesRecentLoader;
import com.dorvofen.funimation.android.loaders.TrailersAllLoader;
import com.dorvofen.funimation.android.loaders.TrailersPopularLoader;
import com.dorvofen.funimation.android.loaders.TrailersRecentLoader;
import com.dorvofen.funimation.android.models.FunimationBaseVideo;
import com.dorvofen.funimation.android.views.TabbedGridView;
import com.dorvofen.funimation.android.views.TabbedListViewF;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The video lists, handset tabs (Episodes, Clips, Trailers, Movies) and the tablet videos screen. */
public class VideoListsTest extends AppTestCase {

	static <T extends Activity> T start(Class<T> type, Object... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		// Extras come as name/value pairs; an odd count makes extras[i + 1] throw
		// ArrayIndexOutOfBoundsException. Integer and Boolean values keep their types and anything
		// else is cast to String, so another type throws ClassCastException. For example, "nid",
		// 106, "title", "X" puts an int nid and a String title.
		for (int i = 0; i < extras.length; i += 2) {
			if (extras[i + 1] instanceof Integer)
				intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
			else if (extras[i + 1] instanceof Boolean)
				intent.putExtra((String) extras[i], (Boolean) extras[i + 1]);
			else
				intent.putExtra((String) extras[i], (String) extras[i + 1]);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The video titles of the list's rows, built as the list builds them. */
	static List<String> titles(AdapterView<?> list) {
		List<String> titles = new ArrayList<String>();
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		// Each row is inflated fresh with a null convertView, so every adapter position is read,
		// not only the rows on screen. Rows without a textViewVideoTitle are skipped, so the
		// result can be shorter than getCount.
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView title = (TextView) adapter.getView(i, null, list).findViewById(R.id.textViewVideoTitle);
			if (title != null)
				titles.add(title.getText().toString());
		}
		return titles;
	}

	/** Taps a handset tab and returns its list once its first page is shown. */
	static AdapterView<?> handsetTab(Activity activity, String name) throws Exception {
		final TabbedListViewF tabs = (TabbedListViewF) activity.findViewById(R.id.tabbedListView);
		withText(tabs, name).performClick();
		// Recent is 0, Popular 1 and All 2. Any other name gives -1 for getFragmentForTab.
		final int index = Arrays.asList("Recent", "Popular", "All").indexOf(name);
		// A one-element array, because the lambda can capture only effectively final locals; it
		// carries the fragment found by the wait back out.
		final ListFragment[] tab = new ListFragment[1];
		// The wait needs the fragment, an adapter, and an adapter class that is not exactly
		// LoadAdapter. It compares classes with !=, so a subclass of LoadAdapter counts as
		// settled.
		waitFor(() -> (tab[0] = (ListFragment) tabs.getFragmentForTab(index)) != null && tab[0].getListAdapter() != null
				&& tab[0].getListAdapter().getClass() != LoadAdapter.class);
		return tab[0].getListView();
	}

	private static AbsTabletVideosFragment<?, ?> tabletList(Activity activity) {
		return (AbsTabletVideosFragment<?, ?>) ((VideosActivity) activity).getSupportFragmentManager().findFragmentByTag("videos_frag");
	}

	/** Taps a tablet tab and returns its grid once its loads have stopped. */
	static GridView tabletTab(Activity activity, String name) throws Exception {
		final TabbedGridView tabs = (TabbedGridView) activity.findViewById(R.id.tabbedGridView);
		withText(tabs, name).performClick();
		// The callback matches the tab by name; any name other than Recent or Popular falls to the
		// All callback.
		final AbsTabletVideosFragment<?, ?>.AbsLoaderCallback<?> callback = name.equals("Recent") ? tabletList(activity).getRecentCallback()
				: name.equals("Popular") ? tabletList(activity).getPopularCallback() : tabletList(activity).getAllCallback();
		// Both flags must be clear, so a tab whose reset is flagged but not yet loaded still
		// counts as unsettled.
		waitFor(() -> !callback.isLoading && !callback.loaderShouldReset);
		return tabs.getViewForTab(name);
	}

	@Test
	public void episodesOfAShowUnderTheirTabs() throws Exception {
		EpisodesActivity activity = start(EpisodesActivity.class, "nid", 106, "title", "Lanterns of Eldoria");
		assertEquals("Episodes", activity.getSupportActionBar().getTitle());
		assertEquals("Lanterns of Eldoria", activity.getSupportActionBar().getSubtitle());
		// The three tabs list the same three episodes in three orders: recent, popular and
		// catalogue.
		assertEquals(Arrays.asList("The Dark Court", "Road of Lanterns", "The Last Flame"), titles(handsetTab(activity, "Recent")));
		assertEquals(Arrays.asList("The Last Flame", "The Dark Court", "Road of Lanterns"), titles(handsetTab(activity, "Popular")));
		AdapterView<?> all = handsetTab(activity, "All");
		assertEquals(Arrays.asList("The Last Flame", "Road of Lanterns", "The Dark Court"), titles(all));
		// The row at position 2 of All is built directly. Its info line joins type and number,
		// language, rating and length as "Ep 3 - Sub & Dub / TV-PG / 23:24".
		TextView info = (TextView) all.getAdapter().getView(2, null, all).findViewById(R.id.textViewVideoInfo1);
		assertEquals("Ep 3 - Sub & Dub / TV-PG / 23:24", info.getText().toString());
	}

	@Test
	public void streamingModeAndSearchReachEveryTab() throws Exception {
		// "emodes" set to true titles the screen Streaming, and the search query shows quoted as
		// the subtitle. Every tab then lists only the episode that matches.
		EpisodesActivity activity = start(EpisodesActivity.class, "emodes", true, "search_query", "Bonded");
		assertEquals("Streaming", activity.getSupportActionBar().getTitle());
		assertEquals("\"Bonded\"", activity.getSupportActionBar().getSubtitle());
		for (String tab : new String[] { "Recent", "Popular", "All" })
			assertEquals(Arrays.asList("Bonded"), titles(handsetTab(activity, tab)));
		// without the streaming mode the subscription-only episode is not listed
		activity = start(EpisodesActivity.class, "search_query", "Bonded");
		assertTrue(handsetTab(activity, "Recent").getAdapter() instanceof NoResultsAdapter);
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void clipsListAndTapPlaysTheClip() throws Exception {
		ClipsActivity activity = start(ClipsActivity.class);
		assertEquals("Clips", activity.getSupportActionBar().getTitle());
		// the tabs' text is the layout's 16sp on a dense screen too
		TextView tab = (TextView) withText(activity.findViewById(R.id.tabbedListView), "Recent");
		// getTextSize is in pixels, so 16sp is 16 times scaledDensity. On xhdpi at the default
		// font scale that is 2, so about 32px, within 0.5.
		assertEquals(16 * activity.getResources().getDisplayMetrics().scaledDensity, tab.getTextSize(), 0.5f);
		AdapterView<?> recent = handsetTab(activity, "Recent");
		assertEquals(Arrays.asList("Wind Race Highlights", "Lantern Song", "Sky Blade Opening", "Cat of the Week", "Mech Launch Sequence"), titles(recent));
		// getChildAt(1) is the second row on screen, the same row tapped next, so the started
		// intent must carry that clip's nid, 1028.
		assertEquals("Ending - Sub / TV-PG / 1:30", ((TextView) recent.getChildAt(1).findViewById(R.id.textViewVideoInfo1)).getText().toString());
		recent.getChildAt(1).performClick();
		Intent play = waitForStarted(activity);
		assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(1028, play.getIntExtra("nid", 0));
		// video_meta is a JSON string; only its fun_type field is checked here.
		assertEquals("Clip", new JSONObject(play.getStringExtra("video_meta")).getString("fun_type"));
		assertEquals("phone_video_free", play.getStringExtra("zone_id"));
	}

	@Test
	public void trailerTabsOfAShowWithoutTrailersShowNoResults() throws Exception {
		TrailersActivity activity = start(TrailersActivity.class, "nid", 102, "title", "Cafe Meow Meow");
		assertEquals("Trailers", activity.getSupportActionBar().getTitle());
		// Show 102 has no trailers, so every tab's adapter is a NoResultsAdapter.
		for (String tab : new String[] { "Recent", "Popular", "All" })
			assertTrue(handsetTab(activity, tab).getAdapter() instanceof NoResultsAdapter);
	}

	@Test
	public void moviesOfAShow() throws Exception {
		MoviesActivity activity = start(MoviesActivity.class, "nid", 101, "title", "Blade of the Azure Sky");
		assertEquals("Movies", activity.getSupportActionBar().getTitle());
		assertEquals("Blade of the Azure Sky", activity.getSupportActionBar().getSubtitle());
		// The movies screen's tabs are a TabbedGridView even without a tablet qualifier, so it is
		// read through tabletTab. Its All grid has one column.
		GridView all = tabletTab(activity, "All");
		assertEquals(1, all.getNumColumns());
		assertEquals(Arrays.asList("Blade of the Azure Sky: The Movie"), titles(all));
		assertEquals("Movie - Sub & Dub / TV-14 / 1:35:00",
				((TextView) all.getAdapter().getView(0, null, all).findViewById(R.id.textViewVideoInfo1)).getText().toString());
	}

	@Test
	public void handsetTabLoadsItsNextPageAtTheEnd() throws Exception {
		// The total comes straight from the API with every filter open, and is the count the All
		// tab must reach by paging.
		int total = FunimationApplication.getApi().getAllEpisodes(-1, FunimationAPI.Rating.ALL, FunimationAPI.Genre.ALL,
				FunimationAPI.Language.All, FunimationAPI.Quality.ALL, null, -1, false).size();
		final AdapterView<?> all = handsetTab(start(EpisodesActivity.class), "All");
		assertEquals(5, titles(all).size());
		// Each pass scrolls to the last row and waits for the list to grow. If the total were 12,
		// shown would go 5, 10, 12 and the loop would stop.
		for (int shown = 5; shown < total; shown = titles(all).size()) {
			all.setSelection(all.getCount() - 1);
			final int before = shown;
			waitFor(() -> titles(all).size() > before);
		}
		// One more scroll to the end after the last page must leave the count at the total, so
		// nothing more is appended.
		all.setSelection(all.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(total, titles(all).size());
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void tabletVideosShowEachKindUnderItsTabs() throws Exception {
		VideosActivity activity = start(VideosActivity.class, "video_type", "Clips");
		assertEquals(Arrays.asList("Wind Race Highlights", "Lantern Song", "Sky Blade Opening", "Cat of the Week", "Mech Launch Sequence"),
				titles(tabletTab(activity, "Recent")));
		assertEquals(Arrays.asList("Wind Race Highlights", "Lantern Song", "Mech Launch Sequence", "Cat of the Week", "Sky Blade Opening"),
				titles(tabletTab(activity, "Popular")));
		// the action bar list picks another kind
		activity.getSupportActionBar().setSelectedNavigationItem(3);
		// Idling lets the switch to the kind at navigation item 3 happen before the All tab is
		// tapped; that tab then lists trailers.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("Blade of the Azure Sky Trailer", "Crimson Requiem Trailer", "Lanterns of Eldoria Trailer",
				"Star Courier Nova Trailer", "Wind Rider Saga Trailer"), titles(tabletTab(activity, "All")));
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void tabletTabPagesOnScrollAndAnEmptyTabShowsNoResults() throws Exception {
		int total = FunimationApplication.getApi().getRecentEpisodes(-1, FunimationAPI.Rating.ALL, FunimationAPI.Genre.ALL,
				FunimationAPI.Language.All, FunimationAPI.Quality.ALL, null, -1, false).size();
		VideosActivity activity = start(VideosActivity.class);
		final AbsTabletVideosFragment<?, ?>.AbsLoaderCallback<?> recent = tabletList(activity).getRecentCallback();
		GridView grid = tabletTab(activity, "Recent");
		// Each pass scrolls to the end, runs the posted work, and waits for the load to finish,
		// until the Recent callback reports it has reached the end.
		while (!recent.hasReachedEnd) {
			grid.setSelection(grid.getCount() - 1);
			shadowOf(Looper.getMainLooper()).idle();
			waitFor(() -> !recent.isLoading);
		}
		assertEquals(total, titles(grid).size());

		// Show 102 has no trailers. The Recent grid holds a single row with the error image and
		// uses one column.
		activity = start(VideosActivity.class, "video_type", "Trailers", "nid", 102);
		grid = tabletTab(activity, "Recent");
		assertEquals(1, grid.getCount());
		assertTrue(grid.getAdapter().getView(0, null, grid).findViewById(R.id.imageViewError) != null);
		assertEquals(1, grid.getNumColumns());
	}

	/** A filter change reaches the tab on screen and each tab tapped after it; a tab that had no results gets its columns back. */
	@Test
	@Config(qualifiers = "sw600dp")
	public void tabletFilterChangeReachesEveryTab() throws Exception {
		VideosActivity activity = start(VideosActivity.class, "video_type", "Clips");
		// The column count of a grid with results, kept to compare with after an empty tab
		// recovers.
		int columns = tabletTab(activity, "Popular").getNumColumns();
		FunimationApplication.getInstance().setFilterVideosGenre("Comedy");
		// Popular is on screen when the genre changes, and Recent is tapped only afterwards. Both
		// must list only the Comedy clip, so the change reaches a tab before it is shown.
		activity.onFiltersChanged();
		assertEquals(Arrays.asList("Cat of the Week"), titles(tabletTab(activity, "Popular")));
		assertEquals(Arrays.asList("Cat of the Week"), titles(tabletTab(activity, "Recent")));

		FunimationApplication.getInstance().setFilterVideosGenre("Sports");
		activity.onFiltersChanged();
		// No clip is in Sports, so the empty Recent tab drops to one column. Going back to All
		// restores its five titles and the earlier column count.
		assertEquals(1, tabletTab(activity, "Recent").getNumColumns());
		FunimationApplication.getInstance().setFilterVideosGenre("All");
		activity.onFiltersChanged();
		GridView recent = tabletTab(activity, "Recent");
		assertEquals(5, titles(recent).size());
		assertEquals(columns, recent.getNumColumns());
	}

	/** Each tab's loader asks for its sort: newest first, most votes first, or the catalogue's order. */
	@Test
	public void eachTabsLoaderAsksForItsSort() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// An empty Bundle is passed as the first page.
		Bundle firstPage = new Bundle();
		Object[][] cases = {
				{ new EpisodeRecentLoader(app, firstPage), 1024, 1022, 1013 }, { new EpisodePopularLoader(app, firstPage), 1016, 1008, 1014 },
				{ new EpisodeAllLoader(app, firstPage), 1001, 1002, 1003 }, { new ClipsRecentLoader(app, firstPage), 1029, 1028, 1025 },
				{ new ClipsPopularLoader(app, firstPage), 1029, 1028, 1027 }, { new ClipsAllLoader(app, firstPage), 1025, 1026, 1027 },
				{ new MoviesRecentLoader(app, firstPage), 1030, 1031, 1032 }, { new MoviesPopularLoader(app, firstPage), 1030, 1032, 1031 },
				{ new MoviesAllLoader(app, firstPage), 1030, 1031, 1032 }, { new TrailersRecentLoader(app, firstPage), 1036, 1033, 1035 },
				{ new TrailersPopularLoader(app, firstPage), 1035, 1034, 1033 }, { new TrailersAllLoader(app, firstPage), 1033, 1034, 1035 } };
		for (Object[] c : cases) {
			// loadInBackground runs right here on the test thread, with no loader manager, so each
			// sort is checked apart from any screen.
			List<?> page = ((AbsVideosLoader<?>) c[0]).loadInBackground();
			List<Integer> nids = new ArrayList<Integer>();
			// Each page must hold at least three videos, or get throws. The assertion message is
			// the loader's class name, so a failure names the sort.
			for (int i = 0; i < 3; i++)
				nids.add(((FunimationBaseVideo) page.get(i)).getNID());
			assertEquals(c[0].getClass().getSimpleName(), Arrays.asList(c[1], c[2], c[3]), nids);
		}
	}
}
