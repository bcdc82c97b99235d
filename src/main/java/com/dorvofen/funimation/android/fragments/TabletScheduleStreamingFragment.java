/*
 * Shows the tablet streaming schedule as two tabs: Available Now lists Show items through a
 * ShowAdapter, and Coming Soon lists StreamingTitle items through a StreamingTitleAdapter. The
 * base class gets each tab's loader callback from getAvailableNowCallback and
 * getComingSoonCallback. As on the DVD screen, each loader request increments currentPage and
 * passes it as the page argument. The first result builds that tab's adapter and adds it to
 * getAdapter(), and later results are appended, with hasReachedEnd set when addItems reports
 * duplicates. The Available Now callback also serves as the ShowAdapter's
 * LoadingListScrollCallback.
 */
package com.dorvofen.funimation.android.fragments;

import android.os.Bundle;
import android.support.v4.content.Loader;

import com.dorvofen.analytics.PwAnalyticsModule;
import com.dorvofen.funimation.android.activity.FunimationActivity;
import com.dorvofen.funimation.android.adapters.ShowAdapter;
import com.dorvofen.funimation.android.adapters.StreamingTitleAdapter;
import com.dorvofen.funimation.android.free.R;
import com.dorvofen.funimation.android.loaders.StreamingAvailableNowLoader;
import com.dorvofen.funimation.android.loaders.StreamingComingSoonLoader;
import com.dorvofen.funimation.android.models.Show;
import com.dorvofen.funimation.android.models.StreamingTitle;
import com.dorvofen.funimation.android.util.LoadingListScrollCallback;
import com.dorvofen.libs.util.helpers.Log;
import com.dorvofen.pocketshare.PocketShareSession;

import java.util.List;

public class TabletScheduleStreamingFragment extends
		AbsTabletScheduleFragment<Show, StreamingTitle> {

	private static final String TAG = "TabletScheduleDVDFragment";

	private AvailableNowLoaderCallback mCallbackAvailableNow;
	private ComingSoonLoaderCallback mCallbackComingSoon;

	/**
	 * Callbacks are created once, so both getters always return the same instances.
	 */
	public TabletScheduleStreamingFragment() {
		mCallbackAvailableNow = new AvailableNowLoaderCallback();
		mCallbackComingSoon = new ComingSoonLoaderCallback();
	}

	@Override
	public AbsLoaderCallback<Show> getAvailableNowCallback() {
		return mCallbackAvailableNow;
	}

	@Override
	public AbsLoaderCallback<StreamingTitle> getComingSoonCallback() {
		return mCallbackComingSoon;
	}

	private class AvailableNowLoaderCallback extends
			AbsLoaderCallback<Show> implements LoadingListScrollCallback {

		private static final String TAG = "AvailableNowLoaderCallback";

		private ShowAdapter mAvailableNowDataAdapter;

		@Override
		public Loader<List<Show>> onCreateLoader(int id, Bundle args) {
			// Pre-increment: if currentPage is 4, the loader is asked for page 5 and currentPage
			// stays at 5. args must not be null.
			args.putInt("page", ++currentPage);
			return new StreamingAvailableNowLoader(
					getActivity(), args);
		}

		@Override
		public void loadFinished(Loader<List<Show>> loader, List<Show> data) {
			if (mAvailableNowDataAdapter == null) {
				Log.d(TAG, "new product adapter");
				mAvailableNowDataAdapter = new ShowAdapter(
						getActivity(), data, false, true, this);
				mAvailableNowDataAdapter.setIsStreaming();
				// Turns off shading of unselected shows for this list.
				mAvailableNowDataAdapter.shouldShadeUnselectedShows(false);
				mAvailableNowDataAdapter.disableBottomPadding();
				getAdapter().addAdapter(
						mAvailableNowDataAdapter);
			} else {
				Log.d(TAG, "use existing adapter");
				// False means the page repeated shows already held, which ends paging.
				boolean noDupes = mAvailableNowDataAdapter
						.addItems(data);
				if (!noDupes) {
					Log.d(TAG, "found dupes.");
					hasReachedEnd = true;
				}
				// Re-adds the kept adapter when the combined adapter has been emptied.
				if (getAdapter().getCount() == 0) {
					Log.d(TAG, "adapter is empty!");
					getAdapter().addAdapter(mAvailableNowDataAdapter);
				}
			}
		}

		@Override
		public void resetDataAdapter() {
			// Cleared so the next result builds a fresh adapter rather than appending.
			mAvailableNowDataAdapter = null;
		}

		/**
		 * Always reports scroll state 0 and never over-scrolled, whatever the list is actually
		 * doing.
		 */
		@Override
		public int getScrollState() {
			return 0;
		}

		@Override
		public boolean isOverScrolled() {
			return false;
		}
	}

	private class ComingSoonLoaderCallback extends
			AbsLoaderCallback<StreamingTitle> {

		private static final String TAG = "ComingSoonLoaderCallback";

		private StreamingTitleAdapter mComingSoonDataAdapter;

		@Override
		public Loader<List<StreamingTitle>> onCreateLoader(int id,
				Bundle args) {
			// Shares the currentPage counter logic with the other callbacks: each loader creation
			// advances it by one.
			args.putInt("page", ++currentPage);
			return new StreamingComingSoonLoader(
					getActivity(), args);
		}

		@Override
		public void loadFinished(Loader<List<StreamingTitle>> loader,
				List<StreamingTitle> data) {
			// Unlike the Available Now list, this adapter is built with no scroll callback or
			// extra options.
			if (mComingSoonDataAdapter == null) {
				mComingSoonDataAdapter = new StreamingTitleAdapter(
						getActivity(), data);
				mComingSoonDataAdapter.disableBottomPadding();
				getAdapter().addAdapter(
						mComingSoonDataAdapter);
			} else {
				// Same duplicate rule as Available Now: a repeated page sets hasReachedEnd.
				boolean noDupes = mComingSoonDataAdapter.addItems(data);
				if (!noDupes) {
					Log.d(TAG, "found dupes.");
					hasReachedEnd = true;
				}
				if (getAdapter().getCount() == 0) {
					Log.d(TAG, "adapter is empty!");
					getAdapter().addAdapter(mComingSoonDataAdapter);
				}
			}
		}

		@Override
		public void resetDataAdapter() {
			mComingSoonDataAdapter = null;
		}
	}

	@Override
	public void onTabChanged(int index) {
		// super runs first; only indexes 0 and 1 record a PocketShare page event and a
		// PwAnalyticsModule event.
		super.onTabChanged(index);
		switch (index) {
		case 0:
			((FunimationActivity) getActivity())
					.getPocketShareSession()
					.pageEvent(PocketShareSession.Bucket.ENGAGE,
							"Schedules <Streaming><Available Now>");
			PwAnalyticsModule.addEvent(getActivity(),
					getString(R.string.analytics_bucket_engage_me),
					"Schedules <Streaming><Available Now>");
			break;
		case 1:
			((FunimationActivity) getActivity())
					.getPocketShareSession()
					.pageEvent(PocketShareSession.Bucket.ENGAGE,
							"Schedules <Streaming><Coming Soon>");
			PwAnalyticsModule.addEvent(getActivity(),
					getString(R.string.analytics_bucket_engage_me),
					"Schedules <Streaming><Coming Soon>");
		}
	}
}
