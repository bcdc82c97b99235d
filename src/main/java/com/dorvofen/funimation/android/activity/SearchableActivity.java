/*
 * Runs a search over shows and videos and shows the results in one paged list. onCreate turns a
 * search intent, plus optional app data carrying a show id, a videos-only flag and a video tab
 * type, into the argument bundle mSearchArgs and starts loader 0. GlobalSearchLoader reads that
 * bundle and the static videoTabType on a background thread and calls the API for each category.
 * onLoadFinished builds or extends one adapter per category inside a MergeAdapter, and
 * loadNextPage, the filter menu and the action-bar search box all reuse mSearchArgs and loader 0.
 * The flags isLoading, reachedEnd and adapterLoaded gate scroll paging and adapter swaps between
 * these paths.
 */
package com.dorvofen.funimation.android.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dorvofen.analytics.PwAnalyticsModule;
import com.dorvofen.funimation.android.FunimationApplication;
import com.dorvofen.funimation.android.adapters.ClipAdapter;
import com.dorvofen.funimation.android.adapters.EpisodeAdapter;
import com.dorvofen.funimation.android.adapters.LoadAdapter;
import com.dorvofen.funimation.android.adapters.MergeAdapter;
import com.dorvofen.funimation.android.adapters.MovieAdapter;
import com.dorvofen.funimation.android.adapters.NoResultsAdapter;
import com.dorvofen.funimation.android.adapters.SmallShowAdapter;
import com.dorvofen.funimation.android.adapters.TrailerAdapter;
import com.dorvofen.funimation.android.api.FunimationAPI;
import com.dorvofen.funimation.android.free.R;
import com.dorvofen.funimation.android.models.Clip;
import com.dorvofen.funimation.android.models.Episode;
import com.dorvofen.funimation.android.models.GlobalSearchResults;
import com.dorvofen.funimation.android.models.Movie;
import com.dorvofen.funimation.android.models.Show;
import com.dorvofen.funimation.android.models.Trailer;
import com.dorvofen.funimation.android.util.FunimationGenericLoader;
import com.dorvofen.libs.util.helpers.Log;
import com.dorvofen.pocketshare.PocketShareSession;

import java.util.List;

public class SearchableActivity extends FunimationActivity implements LoaderManager.LoaderCallbacks<GlobalSearchResults>, MenuItem.OnActionExpandListener {

	private static final String TAG = "SearchableActivity";

	/**
	 * Intent and app-data key. When true, the loader skips the show search, and its mere presence
	 * in app data switches the activity into videos-only mode.
	 */
	public static final String EXTRA_VIDEO_ONLY = "video_only";

	public static final String EXTRA_SHOWS_ONLY = "shows_only";

	/**
	 * <p>
	 * The <code>Filtering</code> enum represents the filter types available for
	 * individual search results.
	 * </p>
	 * 
	 */
	public enum Filtering {
		/**
		 * filterResults and the options menu act on the chosen value, and VIDEOS is forced when
		 * the search comes with the videos-only app-data key.
		 */
		SHOWS, VIDEOS, ALL;
	}

	private Filtering mFilter = Filtering.ALL;
	
	/**
	 * Static so the static nested loader can read it on its background thread. onCreate sets it
	 * from the "video_tab_type" argument, or "all" when that is absent, and it picks which video
	 * categories are fetched and whether scroll paging is wired. It is shared by every instance of
	 * this activity.
	 */
	private static String videoTabType = "";

	/**
	 * Set when app data carries the videos-only key, after which onCreateOptionsMenu hides the
	 * shows and all filters.
	 */
	private boolean mVideosOnlyMode = false;

	/**
	 * Section headers built once in onCreate and reinserted by onLoadFinished and filterResults.
	 */
	private TextView mShowsHeader, mVideosHeader;

	/**
	 * Single argument bundle for loader 0, holding "search_query", "nid", "page", "video_tab_type"
	 * and EXTRA_VIDEO_ONLY. Paging and new searches edit it in place and restart the loader with
	 * it.
	 */
	private Bundle mSearchArgs = new Bundle();
	
	private SmallShowAdapter mShowsAdapter;
	
	private EpisodeAdapter mEpisodesAdapter;
	
	private MovieAdapter mMoviesAdapter;
	
	private ClipAdapter mClipsAdapter;
	
	private TrailerAdapter mTrailersAdapter;
	
	private MergeAdapter mMergeAdapter;
	
	/**
	 * Footer spinner appended while a next page loads and removed in onLoadFinished. It is one
	 * instance so that removeAdapter can find the same object it added.
	 */
	private LoadAdapter mLoadAdapter = new LoadAdapter();
	
	private ListView mListView;
	
	/**
	 * Zero-based page sent to the loader. It also tells onLoadFinished whether an empty result
	 * means no matches at all (page 0) or only the end of paging.
	 */
	private int mCurrentPage = 0;
	
	protected int mShowNID = -1;
	
	/**
	 * isLoading blocks the scroll listener while a load is in flight, reachedEnd stops paging once
	 * every video category came back empty, and adapterLoaded records that the list already shows
	 * mMergeAdapter.
	 */
	private boolean isLoading = true, reachedEnd = false, adapterLoaded = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_searchable);
		
		mListView = (ListView) findViewById(R.id.listView);
		// Placeholder loading row shown until the first result arrives.
		mListView.setAdapter(new LoadAdapter());
		
		final Intent intent = getIntent();
		// Only a search intent starts a load here; otherwise the list keeps its loading row.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			
			PocketShareSession pss = ((FunimationApplication) getApplication()).getPocketShareSession();
			pss.pageEvent(PocketShareSession.Bucket.ENGAGE, "Search");
			PwAnalyticsModule.addEvent(this, getString(R.string.analytics_bucket_engage_me), "Search");
			
			mSearchArgs = new Bundle();
			// The intent's flag is only the default, and app data below may override it.
			mSearchArgs.putBoolean(EXTRA_VIDEO_ONLY,
					intent.getBooleanExtra(EXTRA_VIDEO_ONLY, false));
			mSearchArgs.putString("search_query", query);
			// -1 means no show restriction, in which case the loader also searches shows by name.
			mSearchArgs.putInt("nid", -1);
			
			Bundle appData = intent.getBundleExtra(SearchManager.APP_DATA);
			if (appData != null) {
				if (appData.containsKey("nid")) {
					mSearchArgs.putInt("nid", appData.getInt("nid"));
				}
				
				// The key's presence alone switches the UI to videos-only, while the stored
				// boolean is what the loader reads.
				if (appData.containsKey(EXTRA_VIDEO_ONLY)) {
					this.mVideosOnlyMode = true;
					this.mFilter = Filtering.VIDEOS;
					mSearchArgs.putBoolean(EXTRA_VIDEO_ONLY,
							appData.getBoolean(EXTRA_VIDEO_ONLY));
				}
				if (appData.containsKey("video_tab_type")) {
					mSearchArgs.putString("video_tab_type", 
							appData.getString("video_tab_type"));
				}
				// page is only written when app data exists; otherwise Bundle.getInt's default of
				// 0 gives the loader the same first page.
				mSearchArgs.putInt("page", mCurrentPage);
			}
			SearchRecentSuggestions suggestions = new SearchRecentSuggestions(
					this, "com.dorvofen.funimation.android",
					SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
			suggestions.saveRecentQuery(query, null);

			// Loader id 0 is shared with loadNextPage and the new-search path, which restart it
			// with the same bundle. It is restarted here too: a loader kept from before the
			// activity was recreated holds only its last page, while this instance starts again.
			getSupportLoaderManager().restartLoader(0, mSearchArgs, this);
		}

		mVideosHeader = new TextView(this);
		mVideosHeader.setText(R.string.search_header_videos);
		mVideosHeader.setBackgroundColor(getResources().getColor(
				R.color.filter_header));
		mVideosHeader.setPadding(10, 10, 10, 10);
		mVideosHeader.setTextAppearance(this, R.style.funimationLargeText);

		mShowsHeader = new TextView(this);
		mShowsHeader.setText(R.string.search_header_shows);
		mShowsHeader.setBackgroundColor(getResources().getColor(
				R.color.filter_header));
		mShowsHeader.setPadding(10, 10, 10, 10);
		mShowsHeader.setTextAppearance(this, R.style.funimationLargeText);
		
		// The default makes this "all" when no tab type was passed, including launches that were
		// not searches.
		videoTabType = mSearchArgs.getString("video_tab_type", "all");
		
		// Infinite scroll is only wired for a single tab type, so with "all" the list holds just
		// the first page.
		if(!videoTabType.equalsIgnoreCase("all")){
			mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// Fires once the last row is on screen, e.g. with 20 rows, 8 visible and first
					// visible 12, 20-8=12 <= 12.
					if(totalItemCount - visibleItemCount <= firstVisibleItem && visibleItemCount <= totalItemCount){
						// isLoading stays true from loadNextPage until onLoadFinished, so repeated
						// scroll callbacks during a load start nothing.
						if(!isLoading && !reachedEnd){
							loadNextPage();
						}
					}
					
				}
			});
		}
	}
	
	/**
	 * Rebuilds the merged list for the current filter from the existing category adapters, and
	 * does nothing before the first results have created mMergeAdapter. The new MergeAdapter
	 * replaces the old one, so later pages append into the filtered list. Videos are ordered
	 * episodes, trailers, clips, movies here.
	 */
	private void filterResults() {
		if(mMergeAdapter != null){
			mMergeAdapter = new MergeAdapter();
			
			// A section's header is added even when none of its adapters exist yet.
			if (mFilter == Filtering.SHOWS || mFilter == Filtering.ALL) {
				mMergeAdapter.addView(mShowsHeader);
				addAdapterToResults(mShowsAdapter);
			}
			if (mFilter == Filtering.VIDEOS || mFilter == Filtering.ALL) {
				mMergeAdapter.addView(mVideosHeader);
				addAdapterToResults(mEpisodesAdapter);
				addAdapterToResults(mTrailersAdapter);
				addAdapterToResults(mClipsAdapter);
				addAdapterToResults(mMoviesAdapter);
			}
			mListView.setAdapter(mMergeAdapter);
		}
	}

	/**
	 * Skips categories that never returned items, since their adapters stay null.
	 */
	private void addAdapterToResults(ListAdapter adapter) {
		if(adapter != null){
			mMergeAdapter.addAdapter(adapter);
		}
	}

	@Override
	public Loader<GlobalSearchResults> onCreateLoader(int id, Bundle args) {
		// Each restart of loader 0 builds a new loader from the bundle passed in.
		return new GlobalSearchLoader(this, args);
	}
	
	/**
	 * Requests the next page of the same query; the scroll listener calls it.
	 */
	public void loadNextPage(){
		// Pre-increment, so after page 0 the requests go 1, 2, and so on.
		mSearchArgs.putInt("page", ++mCurrentPage);
		getSupportLoaderManager().restartLoader(0, mSearchArgs, this);
		isLoading = true;
		if(mMergeAdapter != null){
			// Shows the spinner at the bottom while the page loads, and is skipped if no merged
			// list exists yet.
			mMergeAdapter.addAdapter(mLoadAdapter);
		}
	}

	@Override
	public void onLoadFinished(Loader<GlobalSearchResults> loader,
			GlobalSearchResults searchResults) {
		Log.d(TAG, "onLoadFinished");
		
		boolean reachedEpisodesEnd = false, reachedClipsEnd = false, 
				reachedMoviesEnd = false, reachedTrailersEnd = false;
		
		// Only an empty first page means no matches. An empty later page falls through, so
		// existing rows stay and reachedEnd is computed below.
		if((searchResults == null && mCurrentPage < 1) || (searchResults != null && searchResults.size() == 0 && mCurrentPage < 1)){
			mListView.setAdapter(new NoResultsAdapter());
			reachedEnd = true;
		}else{
			if(mMergeAdapter == null){
				mMergeAdapter = new MergeAdapter();
			}
			
			List<Show> shows = searchResults.getShows();
			// Shows are added once, on the first page that has any. The loader refetches the same
			// unpaged show list for every page, and those later copies are ignored.
			if (shows.size() > 0 && mShowsAdapter == null) {
				mShowsAdapter = new SmallShowAdapter(this, shows);
				mMergeAdapter.addView(mShowsHeader);
				mMergeAdapter.addAdapter(mShowsAdapter);
				mShowsAdapter.disableBottomPadding();
			}
			
			// Adds the videos header only while the merged list holds no more than the shows plus
			// one row. With 3 shows and a count of 4, 4-3-1=0 adds it; after a page of videos, say
			// a count of 15, 15-3-1=11 skips it, so paging does not add a second header.
			if (searchResults.getVideosCount() > 0
					&& mMergeAdapter.getCount() - shows.size() - 1 <= 0) {
				mMergeAdapter.addView(mVideosHeader);
			}
			
			List<Episode> eps = searchResults.getEpisodes();
			// Same pattern for every category: the first non-empty page creates the adapter and
			// appends it to the merged list, later pages append items to it, and an empty list
			// marks that category finished for this page.
			if (eps.size() > 0){
				if(mEpisodesAdapter == null){
					mEpisodesAdapter = new EpisodeAdapter(this, eps);
					mMergeAdapter.addAdapter(mEpisodesAdapter);
					mEpisodesAdapter.disableBottomPadding();
				}else{
					mEpisodesAdapter.addItems(eps);
				}
			}else{
				reachedEpisodesEnd = true;
			}
			
			List<Movie> movies = searchResults.getMovies();
			if (movies.size() > 0) {
				if(mMoviesAdapter == null){
					mMoviesAdapter = new MovieAdapter(this, movies);
					mMergeAdapter.addAdapter(mMoviesAdapter);
					mMoviesAdapter.disableBottomPadding();
				}else{
					mMoviesAdapter.addItems(movies);
				}
			}else{
				reachedMoviesEnd = true;
			}
			
			List<Clip> clips = searchResults.getClips();
			if (clips.size() > 0) {
				if(mClipsAdapter == null){
					mClipsAdapter = new ClipAdapter(this, clips);
					mMergeAdapter.addAdapter(mClipsAdapter);
					mClipsAdapter.disableBottomPadding();
				}else{
					mClipsAdapter.addItems(clips);
				}
			}else{
				reachedClipsEnd = true;
			}
			
			List<Trailer> trailers = searchResults.getTrailers();
			if (trailers.size() > 0) {
				if(mTrailersAdapter == null){
					mTrailersAdapter = new TrailerAdapter(this, trailers);
					mMergeAdapter.addAdapter(mTrailersAdapter);
					mTrailersAdapter.disableBottomPadding();
				}else{
					mTrailersAdapter.addItems(trailers);
				}
			}else{
				reachedTrailersEnd = true;
			}
			
			// Drops the footer spinner added by loadNextPage, then notify redraws the appended
			// rows.
			mMergeAdapter.removeAdapter(mLoadAdapter);
			mMergeAdapter.notifyDataSetChanged();
			// The list gets the merged adapter only once per search, and later pages only notify,
			// so the list is not handed a new adapter while scrolled.
			if(!adapterLoaded){
				mListView.setAdapter(mMergeAdapter);
				adapterLoaded = true;
			}
			
			// Paging stops only when all four video categories came back empty in the same page;
			// shows do not count.
			reachedEnd = (reachedEpisodesEnd && reachedMoviesEnd && reachedClipsEnd && reachedTrailersEnd);
			isLoading = false;
		}
	}
	
	/**
	 * Clears every category adapter and the paging flags before a new query, so onLoadFinished
	 * starts a fresh merged list. isLoading set to true blocks scroll paging until that first
	 * result arrives.
	 */
	private void resetAdapters(){
		Log.d(TAG, "resetAdapters");
		mMergeAdapter = null;
		mEpisodesAdapter = null;
		mShowsAdapter = null;
		mMoviesAdapter = null;
		mClipsAdapter = null;
		mTrailersAdapter = null;
		
		isLoading = true;
		reachedEnd = false;
		adapterLoaded = false;
	}

	@Override
	public void onLoaderReset(Loader<GlobalSearchResults> loader) {
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		Log.d(TAG, "onPrepareOptionsMenu");
		// Ticks the menu item of the current filter, and runs again after invalidateOptionsMenu in
		// onOptionsItemSelected.
		switch (mFilter) {
		case ALL:
			menu.findItem(R.id.filter_all).setChecked(true);
			break;
		case SHOWS:
			menu.findItem(R.id.filter_shows).setChecked(true);
			break;
		case VIDEOS:
			menu.findItem(R.id.filter_videos).setChecked(true);
			break;
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.menuSearch:
			item.expandActionView();
			break;
		case R.id.filter_shows:
			mFilter = Filtering.SHOWS;
			// invalidateOptionsMenu makes onPrepareOptionsMenu tick the new item, then
			// filterResults rebuilds the list; the same order applies to the two cases below.
			invalidateOptionsMenu();
			filterResults();
			break;
		case R.id.filter_videos:
			mFilter = Filtering.VIDEOS;
			invalidateOptionsMenu();
			filterResults();
			break;
		case R.id.filter_all:
			mFilter = Filtering.ALL;
			invalidateOptionsMenu();
			filterResults();
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.search, menu);
		// In videos-only mode only the videos filter stays visible.
		if (mVideosOnlyMode) {
			menu.findItem(R.id.filter_shows).setVisible(false);
			menu.findItem(R.id.filter_all).setVisible(false);
			menu.findItem(R.id.filter_videos).setChecked(true);
		}
		super.onCreateOptionsMenu(menu);
        // Expands the search box right away, so the screen opens with the query editable.
        updateSearchMenu(menu.findItem(R.id.menuSearch));
		EditText filterEdit = (EditText)menu.findItem(R.id.menuSearch).getActionView().findViewById(R.id.search_box);
        // Prefills the box with the intent's query, which is null when the activity was not
        // started by a search.
        filterEdit.setText(getIntent().getStringExtra(SearchManager.QUERY));
        filterEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
                // A new query from the box keeps nid, tab type and the videos-only flag from
                // mSearchArgs, resets page and adapters, and restarts loader 0 with the loading
                // row shown.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mSearchArgs.putString("search_query", v.getText().toString());
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    mListView.setAdapter(new LoadAdapter());
                    mCurrentPage = 0;
                    mSearchArgs.putInt("page", mCurrentPage);
                    // resetAdapters clears the old adapters and adapterLoaded, so onLoadFinished
                    // builds a new merged list and sets it on the list.
                    resetAdapters();
                    getSupportLoaderManager().restartLoader(0, mSearchArgs, SearchableActivity.this);
                    handled = true;
                }
                return handled;
			}
		});
		return true;
	}

	public void updateSearchMenu(MenuItem searchItem) {
		// Always shown in the action bar and collapsible to its icon. The expanded layout supplies
		// the search_box EditText used in onCreateOptionsMenu.
		searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchItem.setActionView(R.layout.item_search_expanded);
        searchItem.expandActionView();
        searchItem.setOnActionExpandListener(this);
	}

	@Override
	public boolean onMenuItemActionCollapse(MenuItem menuitem) {
		// On tablets, collapsing the search box closes the screen. Returning true lets the
		// collapse happen.
		if (isTablet()) {
			finish();
		}
		return true;
	}

	@Override
	public boolean onMenuItemActionExpand(MenuItem menuitem) {
		return true;
	}
	
	/**
	 * A static nested loader, so it holds no reference to the activity. It reads the query, show
	 * id and page from its arguments and the video tab type from the static field.
	 */
	static class GlobalSearchLoader extends FunimationGenericLoader<GlobalSearchResults>{
	   
	   private static final String TAG = "GlobalSearchLoader";
		
		public GlobalSearchLoader(Context ctx, Bundle args) {
		      super(ctx, args);
		   }

		@Override
		public GlobalSearchResults loadInBackground() {
			String query = getArguments().getString("search_query");

			int nid = getArguments().getInt("nid", -1);
			
			// Defaults to 0 when no page was stored.
			int page = getArguments().getInt("page");
			
			Log.d(TAG, "loadInBackground " + query + " " + page + " " + videoTabType);
			
			final GlobalSearchResults retVal = new GlobalSearchResults();
			
			// "all" fetches all four video categories, while "episodes", "movies", "clips" or
			// "trailers" fetches only that one, and any other value fetches none. Each call passes
			// the show id, query and page with every rating, genre and language at SD quality.
			if(videoTabType.equalsIgnoreCase("episodes") || videoTabType.equalsIgnoreCase("all")){
				List<Episode> episodes = FunimationAPI.getInstance(getContext()).getAllEpisodes(nid,
						FunimationAPI.Rating.ALL, FunimationAPI.Genre.ALL,
						FunimationAPI.Language.All, FunimationAPI.Quality.SD, query, page, true);
				retVal.setEpisodes(episodes);
			}
			
			if(videoTabType.equalsIgnoreCase("movies") || videoTabType.equalsIgnoreCase("all")){
				List<Movie> movies = FunimationAPI.getInstance(getContext()).getAllMovies(nid,
						FunimationAPI.Rating.ALL, FunimationAPI.Genre.ALL,
						FunimationAPI.Language.All, FunimationAPI.Quality.SD, query, page);
				retVal.setMovies(movies);
			}
			
			if(videoTabType.equalsIgnoreCase("clips") || videoTabType.equalsIgnoreCase("all")){
				List<Clip> clips = FunimationAPI.getInstance(getContext()).getAllClips(nid,
						FunimationAPI.Rating.ALL, FunimationAPI.Genre.ALL,
						FunimationAPI.Language.All, FunimationAPI.Quality.SD, query, page);
				retVal.setClips(clips);
			}
			
			if(videoTabType.equalsIgnoreCase("trailers") || videoTabType.equalsIgnoreCase("all")){
				List<Trailer> trailers = FunimationAPI.getInstance(getContext()).getAllTrailers(nid,
						FunimationAPI.Rating.ALL, FunimationAPI.Genre.ALL,
						FunimationAPI.Language.All, FunimationAPI.Quality.SD, query, page);
				retVal.setTrailers(trailers);
			}
			
			// Shows are searched by name only for an unrestricted (-1) show id and a search that
			// is not videos-only. The page is not passed, so every page returns the same shows.
			if(nid == -1 && !getArguments().getBoolean(EXTRA_VIDEO_ONLY, false)){
				List<Show> shows = FunimationAPI.getInstance(getContext()).getAllShowsByName(query);
				retVal.setShows(shows);
			}else{
				Log.d(TAG, "not searching for show...");
			}
			return retVal;
		}
		
	}

}
