package com.dorvofen.funimation.android.fragments;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.dorvofen.funimation.android.adapters.EmptyMyShowsAdapter;
import com.dorvofen.funimation.android.adapters.FunimationBaseAdapter;
import com.dorvofen.funimation.android.adapters.NoResultsAdapter;
import com.dorvofen.funimation.android.adapters.ShowAdapter;
import com.dorvofen.funimation.android.api.FunimationAPI;
import com.dorvofen.funimation.android.free.R;
import com.dorvofen.funimation.android.models.Show;
import com.dorvofen.funimation.android.util.LoadingListScrollCallback;
import com.dorvofen.libs.util.helpers.Log;

import java.util.List;

/**
 * Shows list whose query depends on the arguments from getInstance. A filter of 1 loads the user's
 * own shows; any other value loads the catalogue with rating, genre, HD and search applied.
 */
public class ShowsListFragment extends LoadingListFragment<Show> implements LoadingListScrollCallback, ShowAdapter.ShowListClickedListener {
	private static final String TAG = "ShowsListFragment";
	
	public static final String ARGS_SELECTED_SHOW = "selected_show"; // show which
																		// show
																		// is
																		// expanded
																		// by
																		// default
	public static final String ARGS_SHADE = "disable_shading";
	public static final String ARGS_MODE_STREAMING = "streaming";

	// search mode
	private static final String ARGS_SEARCH_QUERY = "search_query";

	// static members
	public static final String STATE_SELECTED_SHOW = "selected_show";
	public static final String EXTRA_IS_TABLET = "tablet";

	private int mSelectedFilter;
	private FunimationAPI.Genre mGenre;
	private FunimationAPI.Rating mTVRating;
	private boolean mShouldShowHDOnly;
	private String mSearchFilter;
	private boolean mIsMyShows = false;
	private boolean mIsSorted = false;

	private ShowAdapter mShowsAdapter;

	private boolean mIsTablet = false; // used to determine whether to load cover
										// art or landscape shots
	private boolean mShouldShade = false; // unselected show shading switch
	private boolean mIsStreaming;

	private ShowClickedListener mListener;

	/**
	 * Posting ON_SHOW_LIST_LOADED delays the listener call to a later message, after
	 * onLoaderFinished has returned. A Handler built without a Looper runs on the thread that
	 * constructs the fragment.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case ShowClickedListener.ON_SHOW_LIST_LOADED:
					// notify listener that the list is loaded
					fireOnShowListLoaded();
					break;
			}
		}
	};

	/**
	 * This holds a show NID, not a list position. -1 means no show is auto-selected, and then the
	 * first item is reported instead.
	 */
	private int mAutoSelectedShow = -1;

	/**
	 * Creates a new instance of ShowsListFragment
	 * 
	 * @param shouldShade
	 *            Should unselected show be shaded
	 * @param isTablet
	 *            Are we on a tablet?
	 * @param filterMode
	 *            What filter to set on the list on load
	 * @param streamingMode
	 *            If we are in the streaming mode
	 * @param rating
	 *            What rating to set the list on load show
	 * @param genre
	 *            What genre to set the list on load
	 * @param hd
	 *            If it is HD only
	 * @param searchQuery
	 *            If we are in search mode (search filter)
	 * @return the new fragment
	 */
	public static ShowsListFragment getInstance(boolean shouldShade, boolean isTablet, int filterMode,
			boolean streamingMode, String rating, String genre, boolean hd, String searchQuery) {
		// -1 selects no show.
		return getInstance(shouldShade, isTablet, filterMode, streamingMode, rating, genre, hd, searchQuery, -1);
	}
	
	/**
	 * Creates a new instance of ShowsListFragment
	 * @param shouldShade Should unselected show be shaded
	 * @param isTablet Are we on a tablet?
	 * @param filterMode What filter to set on the list on load
	 * @param streamingMode If we are in the streaming mode
	 * @param rating What rating to set the list on load show
	 * @param genre What genre to set the list on load
	 * @param hd If it is HD only
	 * @param searchQuery If we are in search mode (search filter)
	 * @param autoSelectShow The show to automatically scroll to on load
	 * @return the new fragment
	 */
	public static ShowsListFragment getInstance(boolean shouldShade, boolean isTablet, int filterMode,
			boolean streamingMode, String rating, String genre, boolean hd, String searchQuery,
			int autoSelectShow) {
		ShowsListFragment frag = new ShowsListFragment();
		Bundle args = new Bundle();
		// The shade key is only written when true, because onCreate reads a missing key as false.
		if (shouldShade) {
			args.putBoolean(ARGS_SHADE, true);
		}
		args.putBoolean(EXTRA_IS_TABLET, isTablet);
		// onCreate reads these literal keys back, so both places must use the same strings.
		args.putInt("filter_show_list", filterMode);
		args.putString("filter_rating", rating);
		args.putString("filter_genre", genre);
		args.putBoolean("filter_hd_only", hd);
		// The key is left out for a null query, so mSearchFilter stays null and the catalogue is
		// not searched.
		if (searchQuery != null) {
			args.putString(ARGS_SEARCH_QUERY, searchQuery);
		}
		args.putBoolean(ARGS_MODE_STREAMING, streamingMode);
		args.putInt(ARGS_SELECTED_SHOW, autoSelectShow);

		frag.setArguments(args);
		return frag;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        // Without arguments every field keeps its default. mTVRating and mGenre then stay null.
        if (getArguments() != null) {
        	mShouldShade = getArguments().getBoolean(ARGS_SHADE, false);
        	mIsTablet = getArguments().getBoolean(EXTRA_IS_TABLET, false);
            mIsStreaming = getArguments().getBoolean(ARGS_MODE_STREAMING);
            
        	// filter rating
            mSelectedFilter = getArguments().getInt("filter_show_list", FilterDialogFragment.FILTER_ALL_SHOWS);
            // A missing rating falls back to "All". Unlike the genre, it is not lower-cased before
            // the lookup.
            String rawTVRating = this.getStringArgument("filter_rating", "All", getArguments());
            mTVRating = FunimationAPI.getRatingFromString(rawTVRating);
            Log.d(TAG, "tvR: " + mTVRating + " raw:" + rawTVRating);

            // filter genre;
            String rawGenre = this.getStringArgument("filter_genre", "All", getArguments()).toLowerCase();
            mGenre = FunimationAPI.getGenreFromString(rawGenre);
            
            // A missing key means HD only. getInstance always writes this key, though.
            mShouldShowHDOnly = getArguments().getBoolean("filter_hd_only", true);
            
            // search query
            if (getArguments().containsKey(ShowsListFragment.ARGS_SEARCH_QUERY)) {
                mSearchFilter = getArguments().getString(ShowsListFragment.ARGS_SEARCH_QUERY);
            }
            
            // which show is auto-selected
            mAutoSelectedShow  = getArguments().getInt(ShowsListFragment.ARGS_SELECTED_SHOW,-1);
            
            Log.d(TAG, "ShowListFragment(): Shading? " + mShouldShade + " tablet? " + mIsTablet);
        }
        super.onCreate(savedInstanceState);
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// set divider between shows (only for phones)
		if (!mIsTablet) {
			getListView().setDivider(new ColorDrawable(getResources().getColor(R.color.app_background)));
    		getListView().setDividerHeight(10);
		}
		// STATE_SELECTED_SHOW and ARGS_SELECTED_SHOW share the string "selected_show", so this
		// write replaces the auto-select argument. The saved value is the selected show's NID.
		if (savedInstanceState != null && savedInstanceState.containsKey(STATE_SELECTED_SHOW)) {
			// this is for screen orientation
			getArguments().putInt(STATE_SELECTED_SHOW, savedInstanceState.getInt(STATE_SELECTED_SHOW));
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (mIsTablet && mShowsAdapter != null) { // only save state of selected
													// show on tablet
			int selected = mShowsAdapter.getSelected();
			outState.putInt(STATE_SELECTED_SHOW, selected > -1 ? mShowsAdapter.getItem(selected).getNID() : -1);
		}
	}
	
	/**
	 * If we can change enabled state
	 * 
	 * @param enable
	 */
	public void enableShading(boolean enable) {
		// Nothing happens when the value is unchanged. Before an adapter exists, only the flag is
		// stored, and getAdapter passes it on later.
		if (enable != mShouldShade) {
			mShouldShade = enable;
			if (mShowsAdapter != null) {
				Log.d(TAG, " updating adapter with new shading selection");
				mShowsAdapter.shouldShadeUnselectedShows(enable);
				mShowsAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public List<Show> loadInBackground() {
		// apply sort order
		FunimationAPI.SortType sortBy = FunimationAPI.SortType.ALPHA;
		FunimationAPI.Sort sortDirection = FunimationAPI.Sort.ASC;
		// Reset on every load so a catalogue load after a My Shows load does not keep the My Shows
		// state. getNoResultsAdapter reads this flag.
		mIsMyShows = false;
		// Filter codes: 3 is newest first, 4 is most votes first, 1 is My Shows, and every other
		// value is A to Z.
		switch (mSelectedFilter) {
		case FilterDialogFragment.FILTER_MOST_RECENT:
			sortBy =  FunimationAPI.SortType.DATE;
			sortDirection = FunimationAPI.Sort.DESC;
			break;
		case FilterDialogFragment.FILTER_MOST_POPULAR:
			sortBy = FunimationAPI.SortType.VOTES;
			sortDirection = FunimationAPI.Sort.DESC;
			break;
		case FilterDialogFragment.FILTER_MY_SHOWS:
			mIsMyShows = true;
			break;
		default:
			sortBy =  FunimationAPI.SortType.ALPHA;
			sortDirection = FunimationAPI.Sort.ASC;
			break;
		}
		
		List<Show> retVal = null;
		
		// mIsSorted is true only for the alphabetical order. getAdapter passes it to ShowAdapter,
		// so it must be set here before getAdapter runs.
		if (!mIsMyShows) { // normal api call with genre,rating and hdOnly fields
			if (sortBy == FunimationAPI.SortType.ALPHA) {
				mIsSorted = true;
			}
			else {
				mIsSorted = false;
			}
			
			retVal = FunimationAPI.getInstance(getActivity()).getShows(sortBy, sortDirection,
					mTVRating, mGenre, mShouldShowHDOnly, -1, mSearchFilter);
		}
		else { // filter is set to mylist, ignore filter fields (GENRE, RATING, HD,
				// SEARCH)
			mIsSorted = false;
			retVal = FunimationAPI.getInstance(getActivity()).getMyShows();
		}
		return retVal;
	}

	/**
	 * Sets listener
	 * 
	 * @param listener
	 */
	public void setListener(ShowClickedListener listener) {
		mListener = listener;
	}
	
	
	@Override
	public BaseAdapter getNoResultsAdapter() {
		// The empty view depends on the kind of list from the most recent load.
		if(mIsMyShows) {
			return new EmptyMyShowsAdapter();
		}
		else {
			return new NoResultsAdapter();
		}
	}

	@Override
	public FunimationBaseAdapter getAdapter(List<Show> data) {
		Log.d(TAG, "getAdapter: " + mShouldShade);
		mShowsAdapter = new ShowAdapter(this.getActivity(), data, mIsSorted, mIsTablet, this,
				mShouldShade);
		if (mIsStreaming) {
			mShowsAdapter.setIsStreaming();
		}
		mShowsAdapter.setListener(this);
		return mShowsAdapter;
	}
	
	@Override
	public void updateAdapter(List<Show> data) {
		// Nothing to do here for now
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		// Refreshing only once scrolling stops avoids rebinding rows on every scroll frame.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mShowsAdapter != null) {
			Log.d(TAG, "load images");
			// images are cycled on getView, so for a quick hack just update
			// ListView
			mShowsAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onShowClicked(Show s) {
		if (mListener != null) {
			mListener.onShowClicked(s, false);
		}
	}
	
	/**
	 * Scrolls the list to show the given show object ID. Will also expand the
	 * show if on a tablet.
	 * 
	 * @param nid
	 *            Show NID
	 */
	public void scrollToShow(int nid) {
		// With no adapter this returns 0, but the adapter checks below then skip both branches.
		int positionOfShow = getItemPositionByObjectId(nid);
		if (positionOfShow > -1) {
			// show was found in list
			if (mShowsAdapter != null) {
				mShowsAdapter.setSelected(positionOfShow, true);
				getListView().setSelection(positionOfShow);
			}
		}
		else {
			// item not found in list
			if (mShowsAdapter != null) {
				// A show not in the list clears any current selection.
				mShowsAdapter.setSelected(-1, true);
			}
		}
	}

	// find the list position of a show by its NID
	private int getItemPositionByObjectId(long nid) {
		Log.d(TAG, "getItemPositionByObjectId " + nid);
		// No adapter gives 0, not -1. An NID of -1 never matches any show.
		if (mShowsAdapter == null) {
			return 0;
		}
		else if (nid == -1) {
			return -1;
		}
		else {
			// Only the real data rows are searched, using getRealItemCount rather than getCount.
			for (int i = 0; i < mShowsAdapter.getRealItemCount(); i++) {
				if (mShowsAdapter.getItem(i).getNID() == nid) {
					Log.d(TAG, "getItemPositionByObjectId found at position " + i);
					return i;
				}
			}
			return -1;
		}
	}
	
	@Override
	public void onLoaderFinished() {
		// An auto-selected show takes priority. The first-item callback is only queued when a
		// listener is set at this moment.
		Log.d(TAG,"onLoaderFinished");
		// technically we're done loading here, so handle which show is focused
		if (mAutoSelectedShow > -1) {
			// find position of object id
			scrollToShow(mAutoSelectedShow);
		}
		else if (mListener != null) {
			// no show auto-selected, so report the first item on the list
			mHandler.sendEmptyMessage(ShowClickedListener.ON_SHOW_LIST_LOADED);
		}
	}
	
	private void fireOnShowListLoaded() {
		// An empty list reports nothing. mListener is not checked again here; it was checked
		// before the message was sent.
		if (mShowsAdapter != null && mShowsAdapter.getCount() > 0) {
			mListener.onShowListLoaded(mShowsAdapter.getItem(0));
		}
	}
	
	/**
	 * Callback listener to select show selected
	 */
	public interface ShowClickedListener {
		public static final int ON_SHOW_CLICKED = 0;
		/**
		 * Used as the Handler message code as well as a listener constant.
		 */
		public static final int ON_SHOW_LIST_LOADED = 1;

		/**
		 * Fired when show selected
		 */
		public abstract void onShowClicked(Show s,  boolean forceHideDetails);

		public abstract void onShowListLoaded(Show s);

	}

}
