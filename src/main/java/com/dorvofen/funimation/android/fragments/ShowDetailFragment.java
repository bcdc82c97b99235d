/*
 * Shows one show's detail screen in a tablet layout. A loader fetches the show named by the "nid"
 * argument. When it arrives, the fragment fills in the title, key art, description, star and
 * maturity ratings, action buttons and an optional featured product, then starts up to five more
 * loaders for episodes, movies, clips, trailers and similar shows. Each of the four video
 * callbacks stores an adapter and a finished flag, then calls a shared check that builds the tabs
 * only once every video kind the show has is settled. Subscribing and unsubscribing run through a
 * dialog fragment and a background task, and their callbacks refresh the My Shows icon.
 */
package com.dorvofen.funimation.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.Layout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.dorvofen.analytics.PwAnalyticsModule;
import com.dorvofen.funimation.android.FunimationApplication;
import com.dorvofen.funimation.android.activity.FunimationActivity;
import com.dorvofen.funimation.android.activity.SimilarShowsActivity;
import com.dorvofen.funimation.android.activity.VideoPlayerActivity;
import com.dorvofen.funimation.android.activity.VideosActivity;
import com.dorvofen.funimation.android.activity.WebActivity;
import com.dorvofen.funimation.android.adapters.ClipAdapter;
import com.dorvofen.funimation.android.adapters.EpisodeAdapter;
import com.dorvofen.funimation.android.adapters.MovieAdapter;
import com.dorvofen.funimation.android.adapters.TrailerAdapter;
import com.dorvofen.funimation.android.api.FunimationAPI;
import com.dorvofen.funimation.android.free.R;
import com.dorvofen.funimation.android.loaders.ShowDescriptionClipsLoader;
import com.dorvofen.funimation.android.loaders.ShowDescriptionEpisodesLoader;
import com.dorvofen.funimation.android.loaders.ShowDescriptionMoviesLoader;
import com.dorvofen.funimation.android.loaders.ShowDescriptionSimilarShowsLoader;
import com.dorvofen.funimation.android.loaders.ShowDescriptionTrailersLoader;
import com.dorvofen.funimation.android.models.Clip;
import com.dorvofen.funimation.android.models.Episode;
import com.dorvofen.funimation.android.models.Movie;
import com.dorvofen.funimation.android.models.Product;
import com.dorvofen.funimation.android.models.Show;
import com.dorvofen.funimation.android.models.Trailer;
import com.dorvofen.funimation.android.tasks.UnsubscribeTask;
import com.dorvofen.funimation.android.util.FunimationGenericLoader;
import com.dorvofen.funimation.android.util.ThumbImageCacheCallback;
import com.dorvofen.funimation.android.util.alarms.FunimationAlert;
import com.dorvofen.funimation.android.util.alarms.ReminderManager;
import com.dorvofen.funimation.android.views.AbsTabbedView;
import com.dorvofen.funimation.android.views.FunimationMoreTextView;
import com.dorvofen.funimation.android.views.TabbedGridView;
import com.dorvofen.funimation.android.views.TabbedListView;
import com.dorvofen.libs.cache.PhunImageCache;
import com.dorvofen.libs.util.helpers.Log;
import com.dorvofen.pocketshare.PocketShareSession;

import java.util.HashMap;
import java.util.List;

/**
 * Acts as the show loader's callbacks, handles clicks on Load More and My Shows, hears tab changes
 * from the tabbed view, and receives results from the subscribe dialog and the unsubscribe task.
 */
public class ShowDetailFragment extends SherlockFragment implements
		LoaderManager.LoaderCallbacks<Show>, View.OnClickListener,
		AbsTabbedView.TabbedViewTabChangedListener,
		ShowSubscribeDialogFragment.ShowSubscribeListener,
		UnsubscribeTask.UnSubscribeListener {
	private static final String TAG = "ShowDetailFragment";

	private static final int TAB_EPISODES = 0;
	/**
	 * Shared by the subscribe dialog and the unsubscribing progress dialog; both
	 * dismissShowSubscribeFrag and unsubscribeDialog look fragments up by this tag, so only one of
	 * the two is expected at a time.
	 */
	private static final String DIALOG_TAG = "details";
	/**
	 * Tag for the show and product details dialogs that open from ellipsized descriptions.
	 */
	private static final String TAG_DETAILS_DIALOG = "dialog_details";

	/**
	 * Bundle key for the selected tab index, written in onSaveInstanceState and read back in
	 * onCreateView.
	 */
	private static final String STATE_ACTIVE_TAB = "state_active_tab";

	/**
	 * Loader IDs must differ within this fragment's LoaderManager, because initLoader with an ID
	 * already in use reuses that loader instead of creating a new one.
	 */
	private static final int LOADER_SHOW_DETAILS = 0;
	private static final int LOADER_EPISODES = 1;
	private static final int LOADER_MOVIES = 2;
	private static final int LOADER_CLIPS = 3;
	private static final int LOADER_TRAILERS = 4;
	private static final int LOADER_SIMILAR_SHOWS = 5;

	/**
	 * Column count applied to every grid tab each time results are set.
	 */
	private static int GRIDVIEW_MAX_COLS = 2;

	private View mRootView;

	private ProgressBar mProgress;
	private LinearLayout mLinearLayoutNoResults;
	private ScrollView mScrollViewShowDetails;
	private LinearLayout mLinearLayoutTrailer;
	private LinearLayout mLinearLayoutBuy;
	private LinearLayout mLinearLayoutButtonMyShows;
	private LinearLayout mLinearLayoutButtonBar;
	private TextView mTextViewButtonTrailer;
	private TextView mTextViewButtonMyShows;

	/**
	 * Index of the selected video tab; restored from saved state, reapplied when tabs are built,
	 * and used to pick the video type for Load More.
	 */
	private int mActiveTab = 0;
	private TabbedGridView mTabbedGridView;
	private TabbedListView mTabbedListView;
	private TextView mTextViewLoadMore;

	private TextView mTextViewShowTitle;
	private ImageView mImageViewKeyArt;
	private FunimationMoreTextView mTextViewShowDescription;
	private LinearLayout mLinearLayoutMaturityRatings;

	protected LinearLayout mLinearLayoutShowDetailsGenre;
	protected TextView mTextViewShowDetailsGenre;

	private LinearLayout mLinearLayoutStarRatings;

	private LinearLayout mLinearLayoutSimilarShows;
	private LinearLayout mLinearLayoutSimilarShowsWrapper;
	private ProgressBar mProgressBarSimilarShows;
	private TextView mTextViewSimilarShowsLoadMore;

	private ProgressBar mProgressBarVideoContent;
	private LinearLayout mLinearLayoutShowDescriptionVideoContent;

	/**
	 * The four video callbacks are created once per fragment instance, so their adapters, finished
	 * flags and hasMore values persist; checkShouldShowVideoContentArea and showLoadMoreButton
	 * read them together.
	 */
	private EpisodesLoaderCallback mEpisodesLoaderCallback = new EpisodesLoaderCallback();
	private MoviesLoaderCallback mMoviesLoaderCallback = new MoviesLoaderCallback();
	private ClipsLoaderCallback mClipsLoaderCallback = new ClipsLoaderCallback();
	private TrailersLoaderCallback mTrailersLoaderCallback = new TrailersLoaderCallback();
	private SimilarShowsLoaderCallback mSimilarShowsLoaderCallback = new SimilarShowsLoaderCallback();

	/**
	 * Receives taps on similar-show thumbnails; while it is null, those taps do nothing.
	 */
	private ShowsListFragment.ShowClickedListener mListener;
	/**
	 * Null until the show loader delivers a non-null show; checkShouldShowVideoContentArea,
	 * onClick and onUserChanged test for null before using it.
	 */
	private Show mShow;
	private View mStubFeaturedProduct;
	private LinearLayout mLinearLayoutFeaturedProduct;
	private LinearLayout mLinearLayoutFeaturedProductButtonTrailer;
	private LinearLayout mLinearLayoutFeaturedProductButtonBuy;
	private LinearLayout mLinearLayoutFeaturedProductButtonReminder;
	private ImageView mImageViewFeaturedProductThumb;
	private TextView mTextViewFeaturedProductShowName;
	private TextView mTextViewFeaturedProductTitle;
	private TextView mTextViewFeaturedProductMeta;
	private TextView mTextViewFeaturedProductEpisodeRange;
	private FunimationMoreTextView mTextViewFeaturedProductDescription;

	private TextView mTextViewFeaturedProductButtonTrailer;
	private TextView mTextViewFeaturedProductButtonReminder;

	/**
	 * Decided in onLoadFinished before the similar-shows loader starts: true when the show lists
	 * more than five similar-show IDs. Read when that loader finishes.
	 */
	private boolean mShouldShowLoadMoreSimiliarShows;

	/**
	 * Non-cancelable progress dialog shown while the unsubscribe task runs; dismissed in
	 * onUnsubscribed.
	 */
	private FunimationProgressDialog mUnSubDialog;

	/**
	 * Subscribe dialog instance; reassigned from the fragment manager by tag before it is
	 * dismissed.
	 */
	private ShowSubscribeDialogFragment mShowSubscribeFrag;

	public ShowDetailFragment() {
		// Lets the fragment contribute to the host's options menu.
		this.setHasOptionsMenu(true);
	}

	/**
	 * Puts an adapter into the named tab, creating the tab on first use, so repeated calls replace
	 * the adapter rather than adding duplicates. The grid view is used whenever the layout
	 * provides one; otherwise the list view is assumed to be present.
	 */
	private void setResultsForTab(String tab, BaseAdapter adapter) {
		if (mTabbedGridView != null) {

			if (mTabbedGridView.getViewForTab(tab) == null) {
				mTabbedGridView.addTab(tab);
			}

			// The column count is set on every call, including for tabs that already existed.
			mTabbedGridView.getViewForTab(tab).setNumColumns(
					GRIDVIEW_MAX_COLS);
			mTabbedGridView.getViewForTab(tab).setAdapter(adapter);
		} else {
			if (mTabbedListView.getViewForTab(tab) == null) {
				mTabbedListView.addTab(tab);
			}

			mTabbedListView.getViewForTab(tab).setAdapter(adapter);

		}
	}

	/**
	 * Each video loader callback calls this as it finishes. It acts only when every video kind is
	 * either finished or absent from the show, so the tabs appear in one pass in a fixed order:
	 * episodes, movies, clips, trailers. For example, a show with episodes and clips but no movies
	 * or trailers waits until both the episodes and clips callbacks report finished; whichever
	 * finishes second builds the tabs.
	 */
	private void checkShouldShowVideoContentArea() {
		// Step 1, check that show info is loaded, if not bail out.
		if (mShow == null) {
			Log.d(TAG, "Show info not loaded, bail out.");
			return;
		}

		boolean episodesDone = false;
		boolean clipsDone = false;
		boolean moviesDone = false;
		boolean trailersDone = false;

		// A kind the show lacks counts as done, because no loader was started for it and its flag
		// would otherwise stay false.
		if (mEpisodesLoaderCallback.isFinished() || !mShow.hasEpisodes()) {
			episodesDone = true;
		}

		if (mClipsLoaderCallback.isFinished() || !mShow.hasClips()) {
			clipsDone = true;
		}

		if (mMoviesLoaderCallback.isFinished() || !mShow.hasMovies()) {
			moviesDone = true;
		}

		if (mTrailersLoaderCallback.isFinished() || !mShow.hasTrailers()) {
			trailersDone = true;
		}

		if (episodesDone && clipsDone && moviesDone && trailersDone) {
			int tabsShown = 0;

			// An adapter exists only when a loader returned a non-empty list, so a finished kind
			// with no items adds no tab.
			if (mEpisodesLoaderCallback.getAdapter() != null) {
				tabsShown++;
				setResultsForTab(
						getActivity().getString(R.string.tab_showdetails_episodes),
						mEpisodesLoaderCallback.getAdapter());
			}

			if (mMoviesLoaderCallback.getAdapter() != null) {
				tabsShown++;
				setResultsForTab(
						getActivity().getString(R.string.tab_showdetails_movies),
						mMoviesLoaderCallback.getAdapter());
			}

			if (mClipsLoaderCallback.getAdapter() != null) {
				tabsShown++;
				setResultsForTab(getActivity()
						.getString(R.string.tab_showdetails_clips),
						mClipsLoaderCallback.getAdapter());
			}

			if (mTrailersLoaderCallback.getAdapter() != null) {
				tabsShown++;
				setResultsForTab(
						getActivity().getString(R.string.tab_showdetails_trailers),
						mTrailersLoaderCallback.getAdapter());
			}

			// With at least one tab, the section is revealed, the saved tab is reselected and Load
			// More is refreshed for it; with none, the whole video section is hidden.
			if (tabsShown > 0) {
				mLinearLayoutShowDescriptionVideoContent.setVisibility(View.VISIBLE);

				if (mTabbedGridView != null) {
					mTabbedGridView.setSelectedTab(mActiveTab);
					mTabbedGridView.setVisibility(View.VISIBLE);
				} else if (mTabbedListView != null) {
					mTabbedListView.setSelectedTab(mActiveTab);
					mTabbedListView.setVisibility(View.VISIBLE);
				}

				showLoadMoreButton();
			} else {
				mLinearLayoutShowDescriptionVideoContent.setVisibility(View.GONE);
			}

			// The spinner is hidden once all kinds are settled, whether or not any tab was shown.
			mProgressBarVideoContent.setVisibility(View.GONE);
		}
	}

	/**
	 * Must be set before similar-show thumbnails are tapped for those taps to have any effect.
	 */
	public void setListener(ShowsListFragment.ShowClickedListener listener) {
		mListener = listener;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only the tab index is kept; the show itself comes back through the loader.
		outState.putInt(STATE_ACTIVE_TAB, mActiveTab);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The tab is restored before the views exist, so checkShouldShowVideoContentArea selects
		// it when the tabs are built.
		if (savedInstanceState != null) {
			mActiveTab = savedInstanceState.getInt(STATE_ACTIVE_TAB);
		}

		// The layout holds either a tabbed grid or a tabbed list; the code treats the grid as
		// optional and falls back to the list.
		mRootView = inflater.inflate(R.layout.fragment_show_detail_tablet,
				container, false);

		mProgress = (ProgressBar) mRootView.findViewById(R.id.progressBar);

		mLinearLayoutNoResults = (LinearLayout) mRootView
				.findViewById(R.id.noResults);

		mScrollViewShowDetails = (ScrollView) mRootView
				.findViewById(R.id.linearLayoutShowInfo);
		mTextViewButtonTrailer = (TextView) mRootView
				.findViewById(R.id.textViewTrailer);

		mTabbedGridView = (TabbedGridView) mRootView
				.findViewById(R.id.tabbedGridView1);
		mTabbedListView = (TabbedListView) mRootView
				.findViewById(R.id.tabbedListView);
		mTextViewLoadMore = (TextView) mRootView
				.findViewById(R.id.textViewLoadMore);

		mTextViewShowTitle = (TextView) mRootView
				.findViewById(R.id.textViewShowTitle);

		mImageViewKeyArt = (ImageView) mRootView
				.findViewById(R.id.imageViewShowKeyArt);

		mTextViewShowDescription = (FunimationMoreTextView) mRootView
				.findViewById(R.id.textViewShowDescription);
		mLinearLayoutMaturityRatings = (LinearLayout) mRootView
				.findViewById(R.id.linearLayoutMaturityRatings);

		mLinearLayoutStarRatings = (LinearLayout) mRootView
				.findViewById(R.id.linearLayoutStarRatings);

		mLinearLayoutTrailer = (LinearLayout) mRootView
				.findViewById(R.id.linearlayoutButtonTrailer);

		mLinearLayoutBuy = (LinearLayout) mRootView
				.findViewById(R.id.linearlayoutButtonBuy);

		mLinearLayoutButtonMyShows = (LinearLayout) mRootView
				.findViewById(R.id.linearlayoutButtonMyShows);

		mTextViewButtonMyShows = (TextView) mRootView
				.findViewById(R.id.textViewButtonMyShows);
		mLinearLayoutButtonBar = (LinearLayout) mRootView
				.findViewById(R.id.linearLayoutButtons);

		mLinearLayoutSimilarShows = (LinearLayout) mRootView
				.findViewById(R.id.includeTabletShowDescriptionSimilarShows);
		mLinearLayoutSimilarShowsWrapper = (LinearLayout) mRootView
				.findViewById(R.id.linearLayoutSimilarShowsWrapper);
		mProgressBarSimilarShows = (ProgressBar) mRootView
				.findViewById(R.id.progressBarSimilarShows);
		mTextViewSimilarShowsLoadMore = (TextView) mRootView
				.findViewById(R.id.textViewSimilarShowsLoadMore);

		mProgressBarVideoContent = (ProgressBar) mRootView
				.findViewById(R.id.progressBarVideoContent);
		mLinearLayoutShowDescriptionVideoContent = (LinearLayout) mRootView
				.findViewById(R.id.includeTabletShowDescriptionVideoContent);

		// The tabbed view reports tab changes to onTabChanged.
		if (mTabbedGridView != null) {
			mTabbedGridView.setListener(this);
		} else {
			mTabbedListView.setListener(this);
		}

		// Starts in a loading state, with the spinner shown and the details hidden until
		// onLoadFinished.
		mProgress.setVisibility(View.VISIBLE);

		mScrollViewShowDetails.setVisibility(View.GONE);

		mTextViewLoadMore.setOnClickListener(this);
		mLinearLayoutButtonMyShows.setOnClickListener(this);
		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The show loader runs only when the arguments carry an "nid"; without one, the spinner
		// stays up. The same arguments are later handed to the video loaders.
		if (getArguments() != null && getArguments().containsKey("nid")) {
			getLoaderManager().initLoader(LOADER_SHOW_DETAILS, getArguments(),
					this);
		}
	}

	/**
	 * Creates the loader for the show whose ID is the "nid" argument. It first clears any tabs and
	 * shows the video spinner, so stale tabs are not shown while the loader runs.
	 */
	public Loader<Show> onCreateLoader(int id, Bundle args) {
		resetTabs();
		return new ShowLoader(getActivity(), args.getInt("nid"));
	}

	/**
	 * Removes all tabs, hides the tabbed view and shows the video content spinner.
	 */
	private void resetTabs() {
		if (mTabbedGridView != null) {
			mTabbedGridView.removeAllTabs();
			mTabbedGridView.setVisibility(View.GONE);
		} else if (mTabbedListView != null) {
			mTabbedListView.removeAllTabs();
			mTabbedListView.setVisibility(View.GONE);
		}

		mProgressBarVideoContent.setVisibility(View.VISIBLE);
	}

	/**
	 * Fills the screen from the loaded show and starts the dependent loaders. A null show reveals
	 * the no-results view and leaves the details hidden.
	 */
	public void onLoadFinished(Loader<Show> loader, Show show) {
		mProgress.setVisibility(View.GONE);

		if (show != null) {
			mShow = show;
			mScrollViewShowDetails.setVisibility(View.VISIBLE);

			// Go download episodes and such.
			if (mShow.hasEpisodes()) {
				// Each video loader gets the fragment arguments, so it sees the same "nid". Kinds
				// the show lacks start no loader, and checkShouldShowVideoContentArea treats them
				// as done.
				getLoaderManager().initLoader(LOADER_EPISODES,
						getArguments(), mEpisodesLoaderCallback);
			}

			if (mShow.hasMovies()) {
				getLoaderManager().initLoader(LOADER_MOVIES, getArguments(),
						mMoviesLoaderCallback);
			}

			if (mShow.hasClips()) {
				getLoaderManager().initLoader(LOADER_CLIPS, getArguments(),
						mClipsLoaderCallback);
			}

			if (mShow.hasTrailers()) {
				getLoaderManager().initLoader(LOADER_TRAILERS, getArguments(),
						mTrailersLoaderCallback);
			}
			
			// When the show has no video kinds, no callback ever runs the check, so the section is
			// hidden here directly.
			if(!mShow.hasEpisodes() && !mShow.hasMovies()
					&& !mShow.hasClips() && !mShow.hasTrailers()){
				mLinearLayoutShowDescriptionVideoContent.setVisibility(View.GONE);
			}

			mTextViewShowTitle.setText(mShow.getTitle().toUpperCase());

			// A default image is set first, so the view shows something while the image cache
			// fetches the key art.
			mImageViewKeyArt.setImageResource(R.drawable.default_show_key_art);
			PhunImageCache.getSingleton().loadImage(mShow.getKeyArt(),
					new ThumbImageCacheCallback(mImageViewKeyArt),
					getActivity());

			// Similar shows load only when the show lists at least one ID.
			if (mShow.getSimilarShowNIDs().size() > 0) {
				Bundle similarShowLoaderArgs = new Bundle();
				similarShowLoaderArgs.putIntegerArrayList("show_nids",
						mShow.getSimilarShowNIDs());

				mProgressBarSimilarShows.setVisibility(View.VISIBLE);
				
				// For example, seven IDs turn on the Load More link, while exactly five leave it
				// off.
				if(mShow.getSimilarShowNIDs().size() > 5){
					mShouldShowLoadMoreSimiliarShows = true;
				} else {
					mShouldShowLoadMoreSimiliarShows = false;
				}

				getLoaderManager().initLoader(LOADER_SIMILAR_SHOWS, similarShowLoaderArgs,
						mSimilarShowsLoaderCallback);
			}

			// Anonymous users get no My Shows button.
			if (!FunimationApplication.getApi().getUser().isAnonymous()) {
				mLinearLayoutButtonMyShows.setVisibility(View.VISIBLE);
			} else {
				mLinearLayoutButtonMyShows.setVisibility(View.GONE);
			}

			setupShowDescription(mShow);
			setupShowStarRating(mShow);
			setupShowMaturityRatings(mShow);
			setupShowButtonBar(mShow);
			setupMyShowsButton();
			setupFeaturedProduct(mShow);
		} else {
			mLinearLayoutNoResults.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Chooses the My Shows icon from the current subscription state. Called after subscribe,
	 * unsubscribe, user and My Shows changes so the icon follows that state.
	 */
	private void setupMyShowsButton() {
		if (FunimationApplication.getApi().isSubscribedToShow(mShow.getNID())) {
			mTextViewButtonMyShows.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.action_show_unsubscribe, 0, 0, 0);
		} else {
			mTextViewButtonMyShows.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.action_show_subscribe, 0, 0, 0);
		}
	}

	/**
	 * Counts the group's direct children whose visibility is VISIBLE; INVISIBLE and GONE children
	 * are not counted, and nested children are not examined.
	 */
	private int getVisibleChildCount(LinearLayout group) {
		int retVal = 0;

		for (int x = 0; x < group.getChildCount(); x++) {
			View child = group.getChildAt(x);

			if (child.getVisibility() == View.VISIBLE) {
				retVal++;
			}
		}
		
		Log.d(TAG, "getVisibleChildCount: " + retVal);

		return retVal;
	}

	/**
	 * When the show has a featured product, shows its panel with a thumbnail, text and up to three
	 * buttons: reminder, trailer and buy. Without a product, the panel is hidden only if an
	 * earlier call had already looked it up.
	 */
	private void setupFeaturedProduct(Show show) {
		if (show.getFeaturedProduct() != null) {
			// The stub lookup can return null, so its visibility change is guarded; the panel's
			// views are looked up afterwards either way.
			mStubFeaturedProduct = mRootView
					.findViewById(R.id.viewStubFeaturedProduct);

			if (mStubFeaturedProduct != null) {
				mStubFeaturedProduct.setVisibility(View.VISIBLE);
			}

			mImageViewFeaturedProductThumb = (ImageView) mRootView
					.findViewById(R.id.imageViewFeaturedProduct);
			mTextViewFeaturedProductShowName = (TextView) mRootView
					.findViewById(R.id.textViewFeaturedProductShowName);
			mTextViewFeaturedProductTitle = (TextView) mRootView
					.findViewById(R.id.textViewFeaturedProductTitle);
			mTextViewFeaturedProductMeta = (TextView) mRootView
					.findViewById(R.id.textViewFeaturedProductMeta);
			mTextViewFeaturedProductEpisodeRange = (TextView) mRootView
					.findViewById(R.id.textViewFeaturedProductEp);
			mTextViewFeaturedProductDescription = (FunimationMoreTextView) mRootView
					.findViewById(R.id.textViewFeaturedProductDescription);

			mLinearLayoutFeaturedProductButtonTrailer = (LinearLayout) mRootView
					.findViewById(R.id.linearlayoutFeaturedProductButtonTrailer);
			mLinearLayoutFeaturedProductButtonReminder = (LinearLayout) mRootView
					.findViewById(R.id.linearlayoutFeaturedProductButtonReminder);

			mTextViewFeaturedProductButtonTrailer = (TextView) mRootView
					.findViewById(R.id.textViewFeaturedProductButtonTrailer);
			mTextViewFeaturedProductButtonReminder = (TextView) mRootView
					.findViewById(R.id.textViewFeaturedProductButtonReminder);

			mLinearLayoutFeaturedProductButtonBuy = (LinearLayout) mRootView
					.findViewById(R.id.linearlayoutFeaturedProductButtonBuy);

			mLinearLayoutFeaturedProduct = (LinearLayout) mRootView
					.findViewById(R.id.includeTabletShowDescriptionFeaturedProduct);

			mLinearLayoutFeaturedProduct.setVisibility(View.VISIBLE);

			final Product featuredProduct = show.getFeaturedProduct();

			mImageViewFeaturedProductThumb
					.setImageResource(R.drawable.default_product);
			PhunImageCache.getSingleton().loadImage(
					featuredProduct.getImageURL(),
					new ThumbImageCacheCallback(mImageViewFeaturedProductThumb),
					getActivity());
			mTextViewFeaturedProductShowName
					.setText(featuredProduct.getShow());
			mTextViewFeaturedProductTitle
					.setText(featuredProduct.getTitle());
			// The meta line joins ratings, type and date with " - " between them.
			mTextViewFeaturedProductMeta
					.setText(featuredProduct.getRatingsString() + " - "
							+ featuredProduct.getType() + " - "
							+ featuredProduct.getDate());
			mTextViewFeaturedProductEpisodeRange
					.setText(featuredProduct.getEpisodeRange());

			if (featuredProduct.getEpisodeRange().contains("Movie")) {
				mTextViewFeaturedProductEpisodeRange.setVisibility(View.GONE);
			}

			mTextViewFeaturedProductDescription
					.setText(Html.fromHtml(featuredProduct
							.getDescription()));

			// The line count is only known after layout, so the check waits for the first global
			// layout pass and then unregisters itself, which makes it run once.
			ViewTreeObserver vto = mTextViewFeaturedProductDescription
					.getViewTreeObserver();

			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {
					// When the text reaches past four lines, it is ellipsized and a tap opens the
					// product details dialog with the full product.
					if (isTooLarge(mTextViewFeaturedProductDescription, 4)) {
						mTextViewFeaturedProductDescription
								.setEllipsized(true);
						mTextViewFeaturedProductDescription.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Bundle args = new Bundle();
								args.putParcelable("product",
										featuredProduct);
								ProductDetailsDialogFragment dialog = new ProductDetailsDialogFragment();
								dialog.setArguments(args);
								dialog.show(getFragmentManager(),
										TAG_DETAILS_DIALOG);
							}

						});
					}

					mTextViewFeaturedProductDescription
							.getViewTreeObserver()
							.removeGlobalOnLayoutListener(this);
				}
			});

			// Counts the buttons that will be shown so the trailer label and buy margin can adapt:
			// the buy link, the trailer, and the reminder when the product is not yet available.
			// For example, an available product with a trailer and a buy link counts 2, so the
			// trailer gets the short label and buy gets a left margin.
			int numButtons = 0;

			if (show.getFeaturedProduct().hasBuyLink()) {
				numButtons++;
			}

			if (show.getFeaturedProduct().hasTrailer()) {
				numButtons++;
			}

			// The reminder button applies only to products not yet available; available products
			// hide it.
			if (!show.getFeaturedProduct().isAvailable()) {
				numButtons++;
			} else {
				mLinearLayoutFeaturedProductButtonReminder
						.setVisibility(View.GONE);
			}

			// Setting alerts needs a logged-in user; an anonymous user gets a long toast at the
			// moment this panel is built.
			if (!featuredProduct.isAvailable()) {
				if (!FunimationApplication.getApi().getUser()
						.isAnonymous()) {

					mTextViewFeaturedProductButtonReminder
							.setText(R.string.button_preorder);

					// The alert time is the product date followed by a fixed local time string,
					// and the meta field holds the product JSON. The same event object is used for
					// the membership test, for setReminder and for cancelReminder, so the label
					// follows whatever the reminder list reports for it.
					final FunimationAlert event = new FunimationAlert(
							featuredProduct.getShow()
									+ " - "
									+ featuredProduct.getTitle()
									+ " is available today!",
							featuredProduct.getNID(),
							featuredProduct.getDate() + " "
									+ getString(R.string.local_alert_time), 1);
					event.meta = featuredProduct.getJSON().toString();

					// The label shows remove when an equal reminder already exists, and set
					// otherwise.
					if (ReminderManager.getReminders().contains(event)) {
						mTextViewFeaturedProductButtonReminder
								.setText(R.string.remove_alert);
					} else {
						mTextViewFeaturedProductButtonReminder
								.setText(R.string.set_alert);
					}

					mLinearLayoutFeaturedProductButtonReminder
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									((FunimationActivity) getActivity()).getPocketShareSession().pageEvent(PocketShareSession.Bucket.ENGAGE, "preorder");
									PwAnalyticsModule.addEvent(getActivity(), getString(R.string.analytics_bucket_engage_me), "movies");
									// Toggles the reminder: when absent, it is set and the label
									// switches to remove; when present, it is cancelled and the
									// label switches back, each with a short toast.
									if (!ReminderManager.getReminders()
											.contains(event)) {
										((FunimationActivity) getActivity()).getPocketShareSession().pageEvent(PocketShareSession.Bucket.ENGAGE, "alert set");
										PwAnalyticsModule.addEvent(getActivity(), getString(R.string.analytics_bucket_engage_me), "alert set");
										
										ReminderManager.setReminder(event);

										Toast.makeText(
												getActivity(),
												R.string.alert_set,
												Toast.LENGTH_SHORT)
												.show();

										mTextViewFeaturedProductButtonReminder
												.setText(R.string.remove_alert);
									} else {
										ReminderManager
												.cancelReminder(event);

										mTextViewFeaturedProductButtonReminder
												.setText(R.string.set_alert);

										Toast.makeText(
												getActivity(),
												R.string.alert_removed,
												Toast.LENGTH_SHORT)
												.show();
									}
								}

							});
				} else {
					Toast.makeText(getActivity(),
							R.string.reminder_not_logged_in,
							Toast.LENGTH_LONG).show();
				}
			}

			if (featuredProduct.hasTrailer()) {
				mLinearLayoutFeaturedProductButtonTrailer
						.setVisibility(View.VISIBLE);

				// With more than one button, the trailer label switches to the shorter string.
				if (numButtons > 1) {
					mTextViewFeaturedProductButtonTrailer
							.setText(R.string.trailer);
				}

				// Captured as a final local so the listener plays this product's trailer.
				final int trailerNID = featuredProduct.getTrailerNID();
				mLinearLayoutFeaturedProductButtonTrailer
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent i = new Intent(getActivity(),
										VideoPlayerActivity.class);
								// Tells the player whether the host is a tablet; the host is cast
								// to the app's activity type, so this fragment expects to live in
								// that activity.
								i.putExtra("is_tablet",
										((FunimationActivity) getActivity())
												.isTablet());
								i.putExtra("nid", trailerNID);
								getActivity().startActivity(i);

							}

						});
			} else {
				mLinearLayoutFeaturedProductButtonTrailer
						.setVisibility(View.GONE);
			}

			if (featuredProduct.hasBuyLink()) {
				// A 5 dp left margin separates buy from its neighbour only when more than one
				// button is counted.
				if (numButtons > 1) {
					LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) mLinearLayoutFeaturedProductButtonBuy
							.getLayoutParams();

					float leftMargin = ((FunimationActivity) getActivity())
							.getDPAsPx(5);
					llp.setMargins((int) leftMargin, 0, 0, 0);

					mLinearLayoutFeaturedProductButtonBuy
							.setLayoutParams(llp);
				}

				final String buyURL = featuredProduct.getBuyLink();
				mLinearLayoutFeaturedProductButtonBuy
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								((FunimationActivity)getActivity()).getPocketShareSession().pageEvent(PocketShareSession.Bucket.SHOP, "Buy Show");
								HashMap<String, String> params = new HashMap<String, String>();
								params.put(getString(R.string.analytics_event_shows), "Buy Show");
								PwAnalyticsModule.addEventWithParameters(getActivity(), getString(R.string.analytics_bucket_shop), params);
								
								Intent intent = new Intent(getActivity(),
										WebActivity.class);
								intent.putExtra("url", buyURL);
								intent.putExtra("title",
										featuredProduct.getShow()
												+ ": "
												+ featuredProduct
														.getTitle());
								getActivity().startActivity(intent);
							}

						});
			} else {
				mLinearLayoutFeaturedProductButtonBuy
						.setVisibility(View.GONE);
			}
		} else {
			if (mLinearLayoutFeaturedProduct != null) {
				mLinearLayoutFeaturedProduct.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Configures the trailer and buy buttons, then adjusts spacing. The buy button shares the
	 * width with a trailer button when both exist, and the My Shows margin and the bar's own
	 * visibility depend on how many of the bar's children are visible.
	 */
	private void setupShowButtonBar(final Show show) {
		if (show.hasTrailer()) {
			mLinearLayoutTrailer.setVisibility(View.VISIBLE);

			final int trailerNID = show.getTrailerNID();
			mLinearLayoutTrailer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Launch VideoPlayer.
					Intent i = new Intent(getActivity(),
							VideoPlayerActivity.class);
					i.putExtra("nid", trailerNID);
					i.putExtra("is_tablet",
							((FunimationActivity) getActivity()).isTablet());

					// HD playback is requested only when the user is subscribed, the show's
					// pending trailer has HD, and the API setting asks for HD only; otherwise the
					// player gets no hd_playback extra.
					if (FunimationApplication.getApi().getUser().isSubscribed()
							&& show.getPendingTrailer().hasHD()
							&& FunimationApplication.getApi()
									.shouldShowHDShowsOnly()) {
						i.putExtra("hd_playback", true);
					}

					getActivity().startActivity(i);
				}

			});
		}

		if (!show.hasBuyLink()) {
			mLinearLayoutBuy.setVisibility(View.GONE);
		} else {
			// With both a trailer and a buy link, buy takes weight 1 and a left margin so the two
			// sit side by side.
			if (show.hasTrailer()) {
				LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) mLinearLayoutBuy
						.getLayoutParams();
				llp.weight = 1;

				float leftMargin = ((FunimationActivity) getActivity())
						.getDPAsPx(5);
				llp.setMargins((int) leftMargin, 0, 0, 0);

				mLinearLayoutBuy.setLayoutParams(llp);
			}

			mLinearLayoutBuy.setVisibility(View.VISIBLE);
			// The trailer label switches to the short string whenever a buy button is shown.
			mTextViewButtonTrailer.setText(R.string.trailer);

			final String buyURL = show.getBuyLink();
			mLinearLayoutBuy.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((FunimationApplication)getActivity().getApplication()).getPocketShareSession().pageEvent(PocketShareSession.Bucket.SHOP, "Buy Show <" + mShow.getTitle() +">");
					HashMap<String, String> params = new HashMap<String, String>();
					params.put(getString(R.string.analytics_event_shows), "Buy Show <" + mShow.getTitle() +">");
					PwAnalyticsModule.addEventWithParameters(getActivity(), getString(R.string.analytics_bucket_shop), params);
					
					Intent intent = new Intent(getActivity(), WebActivity.class);
					intent.putExtra("url", buyURL);
					intent.putExtra("title", show.getTitle());
					getActivity().startActivity(intent);
				}

			});
		}
		
		// The margin is 0 when the bar has one visible child and 5 dp otherwise, converted using
		// the display density. A bar with no visible children is hidden entirely.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mLinearLayoutButtonMyShows.getLayoutParams();
		
		if(getVisibleChildCount(mLinearLayoutButtonBar) == 1){
			params.leftMargin = 0;
		} else {
			params.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
		}
		
		if(getVisibleChildCount(mLinearLayoutButtonBar) == 0){
			mLinearLayoutButtonBar.setVisibility(View.GONE);
		}
		
		mLinearLayoutButtonMyShows.setLayoutParams(params);
	}

	/**
	 * Adds one icon per recognized rating, compared case-insensitively; unknown strings add
	 * nothing. Only a null or empty list adds the not-rated icon, so a list of unknown ratings
	 * alone shows no icon.
	 */
	private void setupShowMaturityRatings(Show show) {
		mLinearLayoutMaturityRatings.removeAllViews();
		List<String> ratings = show.getMaturityRatings();

		if (ratings != null) {
			for (String rating : ratings) {
				Log.d(TAG, "rating:" + rating);
				if (rating.equalsIgnoreCase(Show.RATING_TV_14)) {
					addRatingImage(R.drawable.fun003_shows_rating_tv14);
				} else if (rating.equalsIgnoreCase(Show.RATING_TV_PG)) {
					addRatingImage(R.drawable.fun003_shows_rating_tvpg);
				} else if (rating.equalsIgnoreCase(Show.RATING_TV_MA)) {
					addRatingImage(R.drawable.fun003_shows_rating_tvma);
				} else if (rating.equalsIgnoreCase(Show.RATING_PG_13)) {
					addRatingImage(R.drawable.fun003_shows_rating_pg13);
				} else if (rating.equalsIgnoreCase(Show.RATING_R)) {
					addRatingImage(R.drawable.fun003_shows_rating_r);
				} else if (rating.equalsIgnoreCase(Show.RATING_PG)) {
					addRatingImage(R.drawable.fun003_shows_rating_pg);
				}
			}
		}

		if (ratings == null || ratings.size() == 0) {
			addRatingImage(R.drawable.fun003_shows_rating_nr);
		}
	}

	/**
	 * Reads votes as thousandths of a star. For example, 3500 votes gives 3 full stars with
	 * fraction 0.5, so one half star and then 5 - 3 - 1 = 1 empty star follow. 3000 votes gives 3
	 * full and 2 empty stars. Once the whole part reaches 5, only full stars are added.
	 */
	private void setupShowStarRating(Show show) {
		mLinearLayoutStarRatings.removeAllViews();
		int starRating = (int) (show.getVotes() / 1000.0);
		double starFraction = show.getVotes() / 1000.0 - starRating;
		for (int i = 0; i < starRating; i++) {
			addFullStarImage();
		}

		if (starRating < 5) {
			int diff = 5 - starRating;

			if (starFraction > 0) {
				addHalfStarImage();
				diff--;
			}

			for (int x = 0; x < diff; x++) {
				addEmptyStarImage();
			}
		}
	}

	/**
	 * Sets the HTML description, then after the first layout decides between an ellipsized,
	 * tappable description and an inline genre line.
	 */
	private void setupShowDescription(final Show show) {
		String description = show.getDescription();
		mTextViewShowDescription.setText(Html.fromHtml(description));

		ViewTreeObserver vto = mTextViewShowDescription
				.getViewTreeObserver();

		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				// The line limit comes from an integer resource. When the text is too long, it is
				// ellipsized and a tap opens a details dialog with the description, votes,
				// ratings, genres and title, and no inline genre line is shown. Otherwise the
				// genre stub is revealed and filled.
				if (isTooLarge(mTextViewShowDescription, getResources().getInteger(R.integer.tablet_story_max_lines))) {
					mTextViewShowDescription.setEllipsized(true);
					mTextViewShowDescription
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Bundle args = new Bundle();
									args.putInt("mode", ShowDetailsDialogFragment.EXTRA_MODE_SHOW_DETAILS);
									args.putString("show_description",
											mShow.getDescription());
									args.putDouble("show_stars",
											mShow.getVotes());
									args.putStringArrayList(
											"show_ratings",
											mShow
													.getMaturityRatings());
									args.putString("show_genres",
											mShow.getGenre());
									args.putString("show_title",
											mShow.getTitle());

									ShowDetailsDialogFragment dialog = new ShowDetailsDialogFragment();
									dialog.setArguments(args);
									dialog.show(getFragmentManager(),
											TAG_DETAILS_DIALOG);
								}
							});
				} else {
					View stubGenres = mRootView
							.findViewById(R.id.viewStubGenre);

					// When the stub lookup returns null, the genre setup is skipped.
					if (stubGenres != null) {
						stubGenres.setVisibility(View.VISIBLE);

						mLinearLayoutShowDetailsGenre = (LinearLayout) mRootView
								.findViewById(R.id.linearLayoutShowDetailsGenre);
						mTextViewShowDetailsGenre = (TextView) mRootView
								.findViewById(R.id.textViewShowDetailsGenre);

						mLinearLayoutShowDetailsGenre
								.setVisibility(View.VISIBLE);
						mTextViewShowDetailsGenre.setText(show.getGenre());
						
					}

				}

				mTextViewShowDescription.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
			}
		});
	}

	/**
	 * Each rating icon gets a left margin of 5; setMargins takes raw pixels, not dp.
	 */
	private void addRatingImage(int id) {
		ImageView image = new ImageView(getActivity());
		image.setImageResource(id);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(5, 0, 0, 0);

		mLinearLayoutMaturityRatings.addView(image, params);
	}

	/**
	 * Star icons are appended with default layout parameters in call order, so setupShowStarRating
	 * must add full, then half, then empty stars.
	 */
	private void addFullStarImage() {
		ImageView image = new ImageView(getActivity());
		image.setImageResource(R.drawable.fun003_shows_star_full);

		mLinearLayoutStarRatings.addView(image);
	}

	private void addHalfStarImage() {
		ImageView image = new ImageView(getActivity());
		image.setImageResource(R.drawable.fun003_shows_star_half);

		mLinearLayoutStarRatings.addView(image);
	}

	private void addEmptyStarImage() {
		ImageView image = new ImageView(getActivity());
		image.setImageResource(R.drawable.fun003_shows_star_empty);

		mLinearLayoutStarRatings.addView(image);
	}

	public void onLoaderReset(Loader<Show> loader) {
	}

	@Override
	public void onClick(View v) {
		// My Shows toggles the subscription and does nothing until the show has loaded. Load More
		// opens the full video list for the selected tab's type and this show's "nid".
		switch (v.getId()) {
		case R.id.linearlayoutButtonMyShows:
			if (mShow != null) {
				if (FunimationApplication.getApi().isSubscribedToShow(
						mShow.getNID())) {
					unsubscribeFromShow();
				} else {
					notifyAddToMyShows();
				}
			}
			break;
		case R.id.textViewLoadMore:
			Intent i = new Intent(getActivity(), VideosActivity.class);
			String videoTypeForTab = getVideoTypeForTab(mActiveTab);
			// The video type passed on is the selected tab's display name, the same string
			// resource the tab was named with.
			i.putExtra("video_type", videoTypeForTab);
			i.putExtra("nid", getArguments().getInt("nid"));
			getActivity().startActivity(i);
			break;
		}
	}

	/**
	 * Records the new tab and updates Load More for it.
	 */
	public void onTabChanged(int tab) {
		mActiveTab = tab;
		showLoadMoreButton();
	}
	
	/**
	 * Shows Load More only when the selected tab's callback trimmed its list because more items
	 * were available. Tabs are matched by their display names, ignoring case.
	 */
	public void showLoadMoreButton(){
		String videoTypeForTab = getVideoTypeForTab(mActiveTab);
		
		boolean shouldShow = false;
		if (videoTypeForTab.equalsIgnoreCase(getActivity().getString(
				R.string.tab_showdetails_episodes))) {
			if (mEpisodesLoaderCallback.hasMore) {
				shouldShow = true;
			}
		} else if (videoTypeForTab.equalsIgnoreCase(getActivity().getString(
				R.string.tab_showdetails_trailers))) {
			if (mTrailersLoaderCallback.hasMore) {
				shouldShow = true;
			}
		} else if (videoTypeForTab.equalsIgnoreCase(getActivity().getString(
				R.string.tab_showdetails_movies))) {
			if (mMoviesLoaderCallback.hasMore) {
				shouldShow = true;
			}
		} else if (videoTypeForTab.equalsIgnoreCase(getActivity().getString(
				R.string.tab_showdetails_clips))) {
			if (mClipsLoaderCallback.hasMore) {
				shouldShow = true;
			}
		}

		mTextViewLoadMore.setVisibility((shouldShow ? View.VISIBLE : View.GONE));
	}

	/**
	 * Reads the tab name from whichever tabbed view exists, the grid first.
	 */
	private String getVideoTypeForTab(int tab) {
		return (mTabbedGridView != null ? mTabbedGridView.getNameForTab(tab)
				: mTabbedListView.getNameForTab(tab));
	}

	/**
	 * Finds the line at the bottom edge of the visible area and compares its zero-based index to
	 * the limit. With maxLines 4, a text whose bottom pixel falls on line index 4, the fifth line,
	 * is too large, while one ending on index 3 is not. It needs a laid-out TextView, which is why
	 * callers run it from a global layout listener.
	 */
	private boolean isTooLarge(TextView text, int maxLines) {
		int height = text.getHeight();
		int scrollY = text.getScrollY();

		Layout layout = text.getLayout();
		int lastVisibleLineNumber = layout.getLineForVertical(scrollY + height);

		return lastVisibleLineNumber >= maxLines;
	}

	/**
	 * Static, so the loader holds no reference to the fragment; loadInBackground fetches the show
	 * for the stored ID through the API singleton.
	 */
	static class ShowLoader extends FunimationGenericLoader<Show> {
		private int mId = 0;

		public ShowLoader(Context context, int id) {
			super(context, null);

			mId = id;
		}

		@Override
		public Show loadInBackground() {
			return FunimationAPI.getInstance(
					getContext().getApplicationContext()).getShowById(mId,
					true, true);
		}
	}

	/**
	 * Loads the show's episodes, keeps an adapter over them and reports back through
	 * checkShouldShowVideoContentArea. The movie, clip and trailer callbacks follow the same
	 * pattern.
	 */
	private class EpisodesLoaderCallback implements
			LoaderManager.LoaderCallbacks<List<Episode>> {
		private static final String TAG = "EpisodesLoaderCallback";

		private EpisodeAdapter mEpisodesAdapter;
		private boolean mIsFinished = false;
		
		public boolean hasMore = false;

		@Override
		public Loader<List<Episode>> onCreateLoader(int id, Bundle args) {
			// Cleared for each new loader, so the area check waits for this result.
			mIsFinished = false;
			return new ShowDescriptionEpisodesLoader(getActivity(), args);
		}

		@Override
		public void onLoadFinished(Loader<List<Episode>> loader,
				List<Episode> data) {
			Log.d(TAG, "loadFinished.");

			// A null list leaves the flag false, so the area check keeps waiting; an empty list
			// marks the kind finished with no adapter, which yields no tab.
			if (data != null) {
				mIsFinished = true;
				if (data.size() > 0) {
					// A list at least as long as the content limit loses its last item and sets
					// hasMore, which enables Load More. For example, with a limit of 7, a list of
					// 7 items becomes 6 with hasMore true, while a list of 6 is kept whole.
					if (data.size() > getActivity()
							.getResources()
							.getInteger(R.integer.tablet_video_content_limit) - 1) {
						data.remove(data.size() - 1);
						hasMore = true;
					}

					mEpisodesAdapter = new EpisodeAdapter(getActivity(), data);
					mEpisodesAdapter.setVideoSource(EpisodeAdapter.VIDEO_SOURCE_SHOWS);
				}
			}

			// Runs even for null data, so the check re-evaluates after every result.
			checkShouldShowVideoContentArea();
		}

		@Override
		public void onLoaderReset(Loader<List<Episode>> loader) {
		}

		public boolean isFinished() {
			return mIsFinished;
		}

		public BaseAdapter getAdapter() {
			return mEpisodesAdapter;
		}
	}

	/**
	 * Same flow as the episodes callback, for movies.
	 */
	private class MoviesLoaderCallback implements
			LoaderManager.LoaderCallbacks<List<Movie>> {
		private static final String TAG = "MoviesLoaderCallback";

		private MovieAdapter mMoviesAdapter;

		private boolean mIsFinished = false;

		public boolean hasMore = false;

		@Override
		public Loader<List<Movie>> onCreateLoader(int id, Bundle args) {
			mIsFinished = false;
			return new ShowDescriptionMoviesLoader(getActivity(), args);
		}

		@Override
		public void onLoadFinished(Loader<List<Movie>> loader,
				List<Movie> data) {
			Log.d(TAG, "onLoadFinished");
			if (data != null) {
				mIsFinished = true;
				if (data.size() > 0) {
					if (data.size() > getActivity()
							.getResources()
							.getInteger(R.integer.tablet_video_content_limit) - 1) {
						data.remove(data.size() - 1);
						hasMore = true;
					}
					
					mMoviesAdapter = new MovieAdapter(getActivity(), data);
					mMoviesAdapter.setVideoSource(MovieAdapter.VIDEO_SOURCE_SHOWS);
				}
			}
			
			checkShouldShowVideoContentArea();
		}

		@Override
		public void onLoaderReset(Loader<List<Movie>> loader) {
		}

		public boolean isFinished() {
			return mIsFinished;
		}

		public BaseAdapter getAdapter() {
			return mMoviesAdapter;
		}
	}

	/**
	 * Same trimming and reporting flow, for clips.
	 */
	private class ClipsLoaderCallback implements
			LoaderManager.LoaderCallbacks<List<Clip>> {
		private static final String TAG = "ClipsLoaderCallback";

		private ClipAdapter mClipsAdapter;

		private boolean mIsFinished = false;
		public boolean hasMore = false;

		@Override
		public Loader<List<Clip>> onCreateLoader(int id, Bundle args) {
			return new ShowDescriptionClipsLoader(getActivity(), args);
		}

		@Override
		public void onLoadFinished(Loader<List<Clip>> loader,
				List<Clip> data) {
			Log.d(TAG, "onLoadFinished");
			if (data != null) {
				mIsFinished = true;
				if (data.size() > 0) {
					if (data.size() > getActivity()
							.getResources()
							.getInteger(R.integer.tablet_video_content_limit) - 1) {
						data.remove(data.size() - 1);
						hasMore = true;
					}
					
					mClipsAdapter = new ClipAdapter(getActivity(), data);
					mClipsAdapter.setVideoSource(ClipAdapter.VIDEO_SOURCE_SHOWS);
				}
			}
			
			checkShouldShowVideoContentArea();
		}

		@Override
		public void onLoaderReset(Loader<List<Clip>> loader) {
		}

		public boolean isFinished() {
			return mIsFinished;
		}

		public BaseAdapter getAdapter() {
			return mClipsAdapter;
		}
	}

	/**
	 * Same trimming and reporting flow, for trailers.
	 */
	private class TrailersLoaderCallback implements
			LoaderManager.LoaderCallbacks<List<Trailer>> {
		private static final String TAG = "TrailersLoaderCallback";

		private TrailerAdapter mTrailerAdapter;

		private boolean mIsFinished = false;
		
		public boolean hasMore = false;

		@Override
		public Loader<List<Trailer>> onCreateLoader(int id, Bundle args) {
			return new ShowDescriptionTrailersLoader(getActivity(), args);
		}

		@Override
		public void onLoadFinished(Loader<List<Trailer>> loader,
				List<Trailer> data) {
			Log.d(TAG, "onLoadFinished");
			if (data != null) {
				mIsFinished = true;
				if (data.size() > 0) {
					if (data.size() > getActivity()
							.getResources()
							.getInteger(R.integer.tablet_video_content_limit) - 1) {
						data.remove(data.size() - 1);
						hasMore = true;
					}
					
					mTrailerAdapter = new TrailerAdapter(getActivity(), data);
					mTrailerAdapter.setVideoSource(TrailerAdapter.VIDEO_SOURCE_SHOWS);
				}
			}

			checkShouldShowVideoContentArea();
		}

		@Override
		public void onLoaderReset(Loader<List<Trailer>> loader) {
		}

		public boolean isFinished() {
			return mIsFinished;
		}

		public BaseAdapter getAdapter() {
			return mTrailerAdapter;
		}
	}

	/**
	 * Loads the similar shows from the "show_nids" list and shows one thumbnail per result in a
	 * single row.
	 */
	private class SimilarShowsLoaderCallback implements
			LoaderManager.LoaderCallbacks<List<Show>> {
		private static final String TAG = "SimilarShowsLoaderCallback";

		@Override
		public Loader<List<Show>> onCreateLoader(int id, Bundle args) {
			return new ShowDescriptionSimilarShowsLoader(getActivity(), args);
		}

		@Override
		public void onLoadFinished(Loader<List<Show>> loader,
				List<Show> data) {
			Log.d(TAG, "loadFinished.");

			// The spinner hides whether or not results came back.
			mProgressBarSimilarShows.setVisibility(View.GONE);

			if (data != null && data.size() > 0) {
				Log.d(TAG, "found " + data.size() + " similar shows.");
				
				if(mShouldShowLoadMoreSimiliarShows){
					mTextViewSimilarShowsLoadMore.setVisibility(View.VISIBLE);
				}

				// The weight sum equals the number of thumbnails, and each thumbnail gets weight 1
				// with zero width, so with 4 results each takes a quarter of the row.
				mLinearLayoutSimilarShowsWrapper.setWeightSum(data.size());

				for (final Show similarShow : data) {
					ImageView similarShowThumbnail = new ImageView(
							getActivity());
					similarShowThumbnail.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Taps are forwarded with true as the second argument, and only when a
							// listener is set.
							if (mListener != null) {
								mListener.onShowClicked(similarShow, true);
							}
						}
						
					});
					

					LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
							0, LinearLayout.LayoutParams.WRAP_CONTENT);
					imgParams.weight = 1.0f;

					mLinearLayoutSimilarShowsWrapper.addView(
							similarShowThumbnail, imgParams);

					similarShowThumbnail
							.setImageResource(R.drawable.default_show_key_art);
					PhunImageCache.getSingleton().loadImage(
							similarShow.getKeyArt(),
							new ThumbImageCacheCallback(similarShowThumbnail),
							getActivity());
				}
				
				// Load More opens a screen with every similar-show ID the show lists, not only the
				// ones that loaded here.
				mTextViewSimilarShowsLoadMore.setOnClickListener(new View.OnClickListener(){
					
					@Override public void onClick(View v){
						Intent i = new Intent(getActivity(), SimilarShowsActivity.class);
						i.putExtra("title", mShow.getTitle());
						i.putIntegerArrayListExtra("show_nids", mShow.getSimilarShowNIDs());
						
						startActivity(i);
					}
					
				});
			} else {
				Log.d(TAG, "no similar show results.");
				// With no results, the whole similar-shows section is hidden.
				mLinearLayoutSimilarShows.setVisibility(View.GONE);
			}
		}

		@Override
		public void onLoaderReset(Loader<List<Show>> loader) {
		}
	}

	/**
	 * Shows the blocking progress dialog, then runs the unsubscribe task for this show;
	 * onUnsubscribed closes the dialog and refreshes the icon when the task reports back.
	 */
	private void unsubscribeFromShow() {
		unsubscribeDialog();

		Bundle args = new Bundle();
		args.putInt("logout", 2);
		args.putInt("shownid", mShow.getNID());
		args.putBoolean("autoremoveshow", true);

		int[] showNIDS = { mShow.getNID() };

		args.putIntArray("shownid", showNIDS);
		new UnsubscribeTask(this).execute(args);
	}

	/**
	 * Opens the subscribe dialog for the current show under DIALOG_TAG; its outcome arrives in
	 * onDialogCancel or onDialogFinishedSubscribe.
	 */
	private void notifyAddToMyShows() {
		FragmentTransaction ft = getFragmentManager().beginTransaction();

		Bundle args = new Bundle();
		args.putParcelable("show", mShow);

		mShowSubscribeFrag = new ShowSubscribeDialogFragment();
		mShowSubscribeFrag.setArguments(args);
		mShowSubscribeFrag.setListener(this);
		mShowSubscribeFrag.show(ft, DIALOG_TAG);
	}

	@Override
	public void onDialogCancel() {
		Log.d(TAG, "onDialogCancel");
		dismissShowSubscribeFrag();
		setupMyShowsButton();
	}

	/**
	 * After a subscribe completes, closes the dialog, refreshes the icon and sends a
	 * "myshows_change" broadcast.
	 */
	@Override
	public void onDialogFinishedSubscribe() {
		Log.d(TAG, "onDialogCancel");
		dismissShowSubscribeFrag();
		setupMyShowsButton();
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("myshows_change");
		getActivity().sendBroadcast(broadcastIntent);
	}

	/**
	 * Any fragment already under DIALOG_TAG is removed in the same transaction before the progress
	 * dialog is shown, and the user cannot cancel that dialog.
	 */
	private void unsubscribeDialog() {
		Log.d(TAG, "loadingDialog");
		FragmentTransaction ft = getFragmentManager().beginTransaction();

		Fragment prev = getFragmentManager().findFragmentByTag(DIALOG_TAG);
		if (prev != null) {
			ft.remove(prev);
		}

		mUnSubDialog = FunimationProgressDialog
				.getInstance(getString(R.string.unsubscribing));
		mUnSubDialog.setCancelable(false);
		mUnSubDialog.show(ft, DIALOG_TAG);
	}

	/**
	 * Looks the subscribe dialog up by DIALOG_TAG instead of relying on the stored field, then
	 * dismisses it.
	 */
	private void dismissShowSubscribeFrag() {
		mShowSubscribeFrag = (ShowSubscribeDialogFragment) getFragmentManager()
				.findFragmentByTag(DIALOG_TAG);
		mShowSubscribeFrag.dismiss();
	}

	@Override
	public void onUnsubscribed() {
		mUnSubDialog.dismiss();
		setupMyShowsButton();
	}
	
	/**
	 * Reapplies the login-dependent parts after a user change. A logged-in user gets the bar and
	 * the My Shows button back; an anonymous user loses the button, and loses the bar too if
	 * nothing else in it is visible. The icon is refreshed in both cases, and nothing happens
	 * before the show has loaded.
	 */
	public void onUserChanged(){
		Log.d(TAG, "User change broadcast received.");
		
		if(mShow != null){
			if (!FunimationApplication.getApi().getUser().isAnonymous()) {
				mLinearLayoutButtonBar.setVisibility(View.VISIBLE);
				mLinearLayoutButtonMyShows.setVisibility(View.VISIBLE);
			} else {
				mLinearLayoutButtonMyShows.setVisibility(View.GONE);
				
				if(getVisibleChildCount(mLinearLayoutButtonBar) == 0){
					mLinearLayoutButtonBar.setVisibility(View.GONE);
				}
			}
			
			setupMyShowsButton();
		}
	}
	
	/**
	 * Only the icon depends on My Shows membership here, so that is all this refreshes.
	 */
	public void onMyShowsChanged(){
		setupMyShowsButton();
	}
}
