/*
 * Shows featured images on tablets in a FocusedListView, with a title, a description and a row of
 * indicator views, and scrolls through the images on a timer. A loader with id 0 delivers the
 * image list to onLoadFinished, which creates or refreshes the adapter, builds the indicators,
 * jumps to the adapter's MIDDLE position, hides the progress bar and starts the timer.
 * onItemFocused records the focused raw position in mCurrentPos and lights the matching indicator.
 * When the CycleHandler message fires, the list smooth-scrolls to mCurrentPos. The adapter field
 * is the shared state: most callbacks require it to be non-null, and onFragmentReset clears it so
 * the next load builds a new one.
 */
package com.dorvofen.funimation.android.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvofen.funimation.android.adapters.FeaturedImageTabletAdapter;
import com.dorvofen.funimation.android.free.R;
import com.dorvofen.funimation.android.models.FeaturedImage;
import com.dorvofen.funimation.android.views.FocusedListView;
import com.dorvofen.libs.util.helpers.Log;

import java.util.List;

public class TabletFeaturedImagesFragment extends AbsFeaturedImagesFragment implements
		ViewPager.OnPageChangeListener,
		LoaderManager.LoaderCallbacks<List<FeaturedImage>>,
		FocusedListView.OnItemFocusedListener {

	private static final String TAG = "TabletFeaturedImagesFragment";

	private FeaturedImageTabletAdapter mFeaturedImageAdapter;
	private RelativeLayout mLayout;
	private FocusedListView mListView;
	private TextView mTitle;
	private TextView mDescription;
	private ProgressBar mProgress;
	private LinearLayout mIndicatorsGroup;

	private CycleHandler mCycleHandler;
	/**
	 * Raw list position of the last focused item, which may be past getRealCount() because the
	 * list repeats its items.
	 */
	private int mCurrentPos;

	/**
	 * Creates the handler on first use only; start() cancels any pending message first, so
	 * repeated calls restart the countdown instead of queuing extra scrolls.
	 */
	public void startCycling() {
		if (mCycleHandler == null) {
			mCycleHandler = new CycleHandler();
		}
		mCycleHandler.start();
	}

	/**
	 * Does nothing if cycling was never started.
	 */
	public void stopCycling() {
		if (mCycleHandler != null) {
			mCycleHandler.cancel();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with attachToRoot false because the fragment manager attaches the returned view
		// itself.
		mLayout = (RelativeLayout) inflater.inflate(
				R.layout.fragment_tablet_featured_images, container, false);
		mListView = (FocusedListView) mLayout.findViewById(R.id.listView);
		mProgress = (ProgressBar) mLayout
				.findViewById(R.id.progressBarFeaturedImages);
		mListView.setFocusedListener(this);
		mListView.setDivider(getResources().getDrawable(
				android.R.color.transparent));
		mListView.setDividerHeight(30);
		mIndicatorsGroup = (LinearLayout) mLayout.findViewById(R.id.indicators);
		mTitle = (TextView) mLayout.findViewById(R.id.featured_image_title);
		mDescription = (TextView) mLayout.findViewById(R.id.featured_image_description);
		// This fragment is its own loader callback, so the result arrives in onLoadFinished.
		getLoaderManager().initLoader(0, null, this);
		return mLayout;
	}

	@Override
	public void onPageSelected(int position) {
		// Requires a loaded adapter; Html.fromHtml strips the markup and the plain text is shown
		// upper-cased.
		FeaturedImage fImage = mFeaturedImageAdapter.getItem(position);
		mTitle.setText(Html.fromHtml(fImage.getTitle()).toString()
				.toUpperCase());
		mDescription.setText(Html.fromHtml(fImage.getDescription()).toString()
				.toUpperCase());
		startCycling();
	}

	@Override
	public void onLoadFinished(Loader<List<FeaturedImage>> loader,
			List<FeaturedImage> data) {
		// A null or empty result leaves the progress bar showing and starts no timer.
		if (data != null && data.size() > 0) {
			if (mFeaturedImageAdapter != null) {
				mFeaturedImageAdapter.setData(data);
				mFeaturedImageAdapter.notifyDataSetChanged();
			} else {
				mFeaturedImageAdapter = new FeaturedImageTabletAdapter(
						getActivity(), data);
				mListView.setAdapter(mFeaturedImageAdapter);
			}
			setupIndicators();
			// Starting at the adapter's MIDDLE position leaves repeated items both above and below
			// the first visible one.
			mListView.setSelectionFromTop(mFeaturedImageAdapter.MIDDLE, 0);
			mProgress.setVisibility(View.GONE);
			startCycling();
		}
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that creates it, which here is
	 * whichever thread first calls startCycling.
	 */
	private class CycleHandler extends Handler {

		private static final int MSG_REFRESH = 1;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REFRESH: {
				// Drops any duplicate refresh so only one scroll runs per tick.
				removeMessages(MSG_REFRESH);
				if (mFeaturedImageAdapter != null) {
					Log.d(TAG, "should cycle to next image " + (mCurrentPos + 1));
					// Does not post another message; the next tick only comes when startCycling is
					// called again, for example from onItemFocused or onPageSelected.
					mListView.smoothScrollFromTop(mCurrentPos, 0);
				}
				break;
			}
			}
		}

		public void start() {
			cancel();
			sendEmptyMessageDelayed(MSG_REFRESH, CYCLE_TIME);
		}

		public void cancel() {
			// A null token removes every pending callback and message on this handler.
			removeCallbacksAndMessages(null);
		}
	}

	@Override
	public void onItemFocused(int position) {
		// Example: with getRealCount() 5, focusing position 12 lights indicator 12 % 5 = 2, while
		// mCurrentPos keeps 12.
		mCurrentPos = position;
		// the list repeats its items, so map the position back onto the real items
		setActiveIndicator(position >= mFeaturedImageAdapter.getRealCount() ? position
				% mFeaturedImageAdapter.getRealCount() : position);
		startCycling();
	}

	@Override
	public int getNumIndicators() {
		// Counts only the distinct items, not the repeated list length; throws if no data has
		// loaded yet.
		return mFeaturedImageAdapter.getRealCount();
	}

	@Override
	public int getIndicatorSize() {
		return 10;
	}

	@Override
	public void onFragmentReset() {
		// The next successful load then creates a new adapter and sets it on the list.
		mFeaturedImageAdapter = null;
	}

	@Override
	public ViewGroup getIndicatorGroup() {
		return mIndicatorsGroup;
	}

	@Override
	public void setupIndicatorParams(LinearLayout.LayoutParams params) {
		// Adds a 5 pixel top margin to each indicator.
		params.setMargins(0, 5, 0, 0);
	}
}
