/*
 * Exercises the search screen and the news list under Robolectric. A search starts in one of three
 * ways: from the menu's search dialog, which needs ShadowSearchables to answer SearchManager's
 * lookup, from an ACTION_SEARCH intent built by search, or from the screen's own box. waitForList
 * reads the results once the ListView's adapter reaches a given type, and rows flattens every
 * adapter row into text so that whole result pages can be matched as strings. Taps on rows then
 * check the intents started for shows, videos, web pages and the newsletter sign-up.
 */
package com.dorvofen.funimation.android.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.dorvofen.funimation.android.AppTestCase;
import com.dorvofen.funimation.android.activity.FeaturedImagesActivity;
import com.dorvofen.funimation.android.activity.FunimationActivity;
import com.dorvofen.funimation.android.activity.NewsActivity;
import com.dorvofen.funimation.android.activity.SearchableActivity;
import com.dorvofen.funimation.android.activity.ShowActivity;
import com.dorvofen.funimation.android.activity.VideoPlayerActivity;
import com.dorvofen.funimation.android.activity.WebActivity;
import com.dorvofen.funimation.android.adapters.MergeAdapter;
import com.dorvofen.funimation.android.adapters.NoResultsAdapter;
import com.dorvofen.funimation.android.free.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

/** Global search with recent suggestions, and the news list. */
public class SearchTest extends AppTestCase {
	/**
	 * Answers as the system's search service does for a screen without a searchable of its own:
	 * the manifest's default_searchable activity and its res/xml searchable (Robolectric has none).
	 */
	@Implements(SearchManager.class)
	public static class ShadowSearchables {
		/**
		 * The from component is never read, so every screen gets the searchable of the one
		 * activity named in the application's meta-data.
		 */
		@Implementation
		protected SearchableInfo getSearchableInfo(ComponentName from) throws Exception {
			Context app = RuntimeEnvironment.getApplication();
			PackageManager pm = app.getPackageManager();
			// The meta-data value is taken as the class name of an activity in the app's own
			// package.
			String target = pm.getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData
					.getString("android.app.default_searchable");
			// The SearchableInfo is built from that activity's own meta-data, which GET_META_DATA
			// makes available on the returned ActivityInfo.
			return SearchableInfo.getActivityMetaData(app,
					pm.getActivityInfo(new ComponentName(app, target), PackageManager.GET_META_DATA), 0);
		}
	}

	private static Intent search(String query, Bundle appData) {
		// appData may be null, as in the no-results test. The Bundle travels under
		// SearchManager.APP_DATA next to the query.
		return new Intent(RuntimeEnvironment.getApplication(), SearchableActivity.class).setAction(Intent.ACTION_SEARCH)
				.putExtra(SearchManager.QUERY, query).putExtra(SearchManager.APP_DATA, appData);
	}

	/** Taps the menu's Search and returns the search dialog's box. */
	private static SearchView openSearch(FunimationActivity activity) {
		activity.findViewById(R.id.menuSearch).performClick();
		// The menu click shows the dialog through the main looper, so the looper is idled before
		// ShadowDialog's latest dialog is read.
		shadowOf(Looper.getMainLooper()).idle();
		return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), SearchView.class);
	}

	/** The list once it holds this adapter type. */
	private static ListView waitForList(FunimationActivity activity, final Class<?> type) throws Exception {
		// The ListView is found once, before the wait, so the screen must already have it; only
		// its adapter is expected to change.
		final ListView list = find(activity.getWindow().getDecorView(), ListView.class);
		waitFor(() -> type.isInstance(list.getAdapter()));
		// Idling after the adapter switch lets main-thread work posted by that switch run before
		// the caller reads rows or children.
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	/** The rows' texts, a row's texts "/"-joined, one row a line. */
	private static String rows(ListView list) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			s.append(i > 0 ? "\n" : "").append(text(list.getAdapter().getView(i, null, list)));
		return s.toString();
	}

	private static String text(View view) {
		String s = view instanceof TextView ? ((TextView) view).getText().toString() : "";
		// A TextView contributes its own text, and a ViewGroup its children's texts in order,
		// skipping empty ones. A group holding "Ep 1", an empty view and "23:10" gives "Ep
		// 1/23:10".
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			String child = text(((ViewGroup) view).getChildAt(i));
			s += s.isEmpty() || child.isEmpty() ? child : "/" + child;
		}
		return s;
	}

	@Test
	@Config(shadows = ShadowSearchables.class)
	public void searchFromTheMenuListsShowsAndVideosAndOffersTheQueryAgain() throws Exception {
		FeaturedImagesActivity home = Robolectric.setupActivity(FeaturedImagesActivity.class);
		// setQuery with submit set to true starts SearchableActivity. The started intent is then
		// built into a running activity by hand.
		openSearch(home).setQuery("Blade", true);
		Intent query = waitForStarted(home);
		assertEquals(SearchableActivity.class.getName(), query.getComponent().getClassName());
		SearchableActivity search = Robolectric.buildActivity(SearchableActivity.class, query).setup().get();
		ListView list = waitForList(search, MergeAdapter.class);
		// The assertion message is the full row dump, so a failing match shows what the list held.
		assertTrue(rows(list), rows(list).startsWith("Shows\nBlade of the Azure Sky\nVideos\n"
				+ "Blade of the Azure Sky/The Girl Who Fell Upward/Ep 1 - Sub & Dub / TV-14 / 23:10\n"));
		assertTrue(rows(list).endsWith("\nBlade of the Azure Sky/Blade of the Azure Sky Trailer/Trailer / 2:00"));

		// Counting the two header rows, child 1 is the show under Shows and child 3 is the first
		// video under Videos. ShowActivity gets nid 101, and VideoPlayerActivity gets nid 1001.
		list.getChildAt(1).performClick();
		Intent show = waitForStarted(search);
		assertEquals(ShowActivity.class.getName(), show.getComponent().getClassName());
		assertEquals(101, show.getIntExtra("nid", 0));
		list.getChildAt(3).performClick();
		Intent video = waitForStarted(search);
		assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
		assertEquals(1001, video.getIntExtra("nid", 0));

		// The query is saved on a thread of its own; the search box's suggestions come from this call.
		final SearchManager manager = (SearchManager) home.getSystemService(Context.SEARCH_SERVICE);
		// The same searchable the shadow gives the home screen is used here. The first row's first
		// text column for "bl" must be the saved "Blade".
		final SearchableInfo searchable = manager.getSearchableInfo(home.getComponentName());
		waitFor(() -> {
			// try-with-resources closes the Cursor each time the condition runs, whether or not it
			// matches.
			try (Cursor offered = manager.getSuggestions(searchable, "bl")) {
				return offered.moveToFirst() && "Blade".equals(offered.getString(offered.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
			}
		});
	}

	@Test
	public void aNewSearchThatFindsNothingShowsTheNoResultsRow() throws Exception {
		SearchableActivity search = Robolectric.buildActivity(SearchableActivity.class, search("Blade", null)).setup().get();
		waitForList(search, MergeAdapter.class);
		EditText box = (EditText) search.findViewById(R.id.search_box);
		box.setText("zzz");
		// The keyboard's search action runs a new search from the box. "zzz" matches nothing, so
		// the adapter becomes a NoResultsAdapter with a single row.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(1, waitForList(search, NoResultsAdapter.class).getCount());

		// Opened without a search, the screen waits for one typed in its box.
		search = Robolectric.buildActivity(SearchableActivity.class).setup().get();
		box = (EditText) search.findViewById(R.id.search_box);
		box.setText("Blade");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(rows(waitForList(search, MergeAdapter.class)).startsWith("Shows\nBlade of the Azure Sky\nVideos\n"));
	}

	@Test
	public void aSearchOfOneVideoTypeLoadsTheNextPageOnScroll() throws Exception {
		Bundle appData = new Bundle();
		// The video_tab_type entry in the app data, set to "episodes", is what makes this a search
		// of one video type, and that list is the one paged on scroll.
		appData.putString("video_tab_type", "episodes");
		ActivityController<SearchableActivity> controller = Robolectric.buildActivity(SearchableActivity.class, search("Blade", appData)).setup();
		final ListView list = waitForList(controller.get(), MergeAdapter.class);
		// The first page gives eight rows, headers included. Selecting row 6 brings the list near
		// its end, and the next page raises the count to ten.
		assertEquals(8, list.getAdapter().getCount());
		list.setSelection(6);
		waitFor(() -> list.getAdapter().getCount() == 10);
		String pages = rows(list);
		assertTrue(pages, pages.endsWith("Broken Bridges/Ep 5 - Sub & Dub / TV-14 / 23:10\n"
				+ "Blade of the Azure Sky/Storm Sea/Ep 6 - Sub & Dub / TV-14 / 23:10\n"
				+ "Blade of the Azure Sky/The Blade Speaks/Ep 7 - Sub & Dub / TV-14 / 23:10"));

		// Turned, the screen lists the results from their first page again.
		controller.recreate();
		// The rows after recreate must be a prefix of the two-page dump. A list holding only the
		// first page passes, while one in another order fails.
		assertTrue(pages.startsWith(rows(waitForList(controller.get(), MergeAdapter.class))));
	}

	@Test
	public void newsListsTheServersItemsAndATapOpensTheItemOrTheNewsletterSignUp() throws Exception {
		NewsActivity news = Robolectric.setupActivity(NewsActivity.class);
		ListView list = waitForList(news, MergeAdapter.class);
		// Row 0 is the newsletter sign-up and the news items follow; each news row joins its title
		// with further text, hence the trailing "/".
		assertTrue(rows(list), rows(list).startsWith("Newsletter Sign-up\nWind Rider Saga dub cast announced/"));
		assertTrue(rows(list).contains("\nLanterns of Eldoria season 1 on DVD/"));

		// Tapping news row 1 opens WebActivity with the item's title and page URL as extras.
		list.getChildAt(1).performClick();
		Intent page = waitForStarted(news);
		assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("Wind Rider Saga dub cast announced", page.getStringExtra("title"));
		assertTrue(page.getStringExtra("url").endsWith("/pages/news-1"));

		list.getChildAt(0).performClick();
		// Row 0 opens an AlertDialog. The first entry of its list starts an intent whose URL comes
		// from the app's string resources.
		ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		menu.performItemClick(menu.getChildAt(0), 0, 0);
		assertEquals(news.getString(R.string.url_funimation_newsletter_subscribe), waitForStarted(news).getStringExtra("url"));
	}
}
