/*
 * Shows the tablet DVD and Blu-ray schedule as two tabs, Available Now and Coming Soon, each with
 * its own loader callback that the base class gets from getAvailableNowCallback and
 * getComingSoonCallback. When a callback creates a loader, it increments currentPage and passes
 * that page number in the loader arguments. When a load finishes, the callback either builds its
 * ProductAdapter and adds it to the shared getAdapter() or appends the new page, setting
 * hasReachedEnd when addItems returns false. Clicking a product replaces any open details dialog
 * with a new one and records an engagement event with both the PocketShare session and
 * PwAnalyticsModule; each tab change records a per-tab page event the same way.
 */
package com.dorvofen.funimation.android.fragments;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.util.Log;

import com.dorvofen.analytics.PwAnalyticsModule;
import com.dorvofen.funimation.android.activity.FunimationActivity;
import com.dorvofen.funimation.android.adapters.ProductAdapter;
import com.dorvofen.funimation.android.free.R;
import com.dorvofen.funimation.android.loaders.DVDAvailableNowLoader;
import com.dorvofen.funimation.android.loaders.DVDComingSoonLoader;
import com.dorvofen.funimation.android.models.Product;
import com.dorvofen.pocketshare.PocketShareSession;

import java.util.List;

public class TabletScheduleDVDFragment extends
		AbsTabletScheduleFragment<Product, Product> implements
		ProductAdapter.ProductClickListener {

	private static final String TAG = "TabletScheduleDVDFragment";
	private static final String TAG_PRODUCT_DETAILS_DIALOG = "product_details_dialog";

	private AvailableNowLoaderCallback mCallbackAvailableNow;
	private ComingSoonLoaderCallback mCallbackComingSoon;

	/**
	 * Both callbacks are built once here, so the getters never return null during the fragment's
	 * lifetime.
	 */
	public TabletScheduleDVDFragment() {
		mCallbackAvailableNow = new AvailableNowLoaderCallback();
		mCallbackComingSoon = new ComingSoonLoaderCallback();
	}

	@Override
	public AbsLoaderCallback<Product> getAvailableNowCallback() {
		return mCallbackAvailableNow;
	}

	@Override
	public AbsLoaderCallback<Product> getComingSoonCallback() {
		return mCallbackComingSoon;
	}

	@Override
	public void onProductClicked(Product product) {
		Log.i(TAG, "onProductClicked: " + product.getTitle());
		// An existing dialog under the same tag is removed first, so repeated clicks do not leave
		// earlier dialogs open.
		ProductDetailsDialogFragment productDetailsFrag = (ProductDetailsDialogFragment) getFragmentManager()
				.findFragmentByTag(TAG_PRODUCT_DETAILS_DIALOG);
		if (productDetailsFrag != null) {
			getFragmentManager().beginTransaction().remove(productDetailsFrag)
					.commit();
		}

		// Passed through setArguments so the dialog keeps the product and flag if it is
		// re-created.
		Bundle b = new Bundle();
		b.putParcelable("product", product);
		b.putBoolean("load_required", true);
		productDetailsFrag = new ProductDetailsDialogFragment();
		productDetailsFrag.setArguments(b);
		productDetailsFrag.show(getFragmentManager(),
				TAG_PRODUCT_DETAILS_DIALOG);
		
		((FunimationActivity) getActivity()).getPocketShareSession()
		.pageEvent(PocketShareSession.Bucket.ENGAGE,
				"Product Detail");
		PwAnalyticsModule.addEvent(getActivity(),
				getString(R.string.analytics_bucket_engage_me),
				"Product Detail");
	}

	/**
	 * Only logs, under a fixed tag rather than TAG.
	 */
	public void doPositiveClick() {
		Log.i("FragmentAlertDialog", "Positive click!");
	}

	public void doNegativeClick() {
		Log.i("FragmentAlertDialog", "Negative click!");
	}

	@Override
	public void onAlertChanged(Product product) {
		Log.i(TAG, "onAlertChanged: " + product.getTitle());
		// Redraws the Coming Soon rows so a changed alert shows immediately.
		getComingSoonCallback().getAdapter().notifyDataSetChanged();
	}

	private class AvailableNowLoaderCallback extends
			AbsLoaderCallback<Product> {

		private static final String TAG = "AvailableNowLoaderCallback";

		private ProductAdapter mAvailableNowProductAdapter;

		@Override
		public Loader<List<Product>> onCreateLoader(int id, Bundle args) {
			// Pre-increment, so the stored count equals the page just requested; for example,
			// currentPage 2 becomes 3 and the loader gets page 3. args must not be null.
			args.putInt("page", ++currentPage);
			return new DVDAvailableNowLoader(getActivity(), args);
		}

		@Override
		public void loadFinished(Loader<List<Product>> loader,
				List<Product> data) {
			// The first page builds the adapter from the loaded list; later pages take the else
			// branch.
			if (mAvailableNowProductAdapter == null) {
				mAvailableNowProductAdapter = new ProductAdapter(getActivity(),
						data);
				mAvailableNowProductAdapter.disableBottomPadding();
				mAvailableNowProductAdapter
						.setProductClickListener(TabletScheduleDVDFragment.this);
				getAdapter().addAdapter(mAvailableNowProductAdapter);
			} else {
				// A false result means the page repeated items already held, which is taken as the
				// end of paging.
				boolean noDupes = mAvailableNowProductAdapter.addItems(data);
				if (!noDupes) {
					hasReachedEnd = true;
				}
				// If the combined adapter is empty, the existing per-tab adapter is added back so
				// its rows show again.
				if (getAdapter().getCount() == 0) {
					getAdapter().addAdapter(mAvailableNowProductAdapter);
				}
			}
		}

		@Override
		public void resetDataAdapter() {
			// Makes the next finished load build a new adapter instead of appending.
			mAvailableNowProductAdapter = null;
		}
	}

	private class ComingSoonLoaderCallback extends
			AbsLoaderCallback<Product> {

		private static final String TAG = "ComingSoonLoaderCallback";

		private ProductAdapter mComingSoonProductAdapter;

		@Override
		public Loader<List<Product>> onCreateLoader(int id, Bundle args) {
			args.putInt("page", ++currentPage);
			return new DVDComingSoonLoader(getActivity(), args);
		}

		@Override
		public void loadFinished(Loader<List<Product>> loader,
				List<Product> data) {
			if (mComingSoonProductAdapter == null) {
				mComingSoonProductAdapter = new ProductAdapter(getActivity(),
						data);
				// Only the Coming Soon list shows reminder controls.
				mComingSoonProductAdapter.showReminders();
				mComingSoonProductAdapter.disableBottomPadding();
				mComingSoonProductAdapter
						.setProductClickListener(TabletScheduleDVDFragment.this);
				getAdapter().addAdapter(mComingSoonProductAdapter);
			} else {
				boolean noDupes = mComingSoonProductAdapter.addItems(data);
				if (!noDupes) {
					hasReachedEnd = true;
				}
				if (getAdapter().getCount() == 0) {
					getAdapter().addAdapter(mComingSoonProductAdapter);
				}
			}
		}

		@Override
		public void resetDataAdapter() {
			mComingSoonProductAdapter = null;
		}
	}

	@Override
	public void onResume() {
		Log.i(TAG, "onResume");
		super.onResume();
	}

	@Override
	public void onPause() {
		Log.i(TAG, "onPause");
		super.onPause();
	}

	@Override
	public void onTabChanged(int index) {
		// The base class handles the tab switch first; index 0 is Available Now and 1 is Coming
		// Soon, and any other index records no event.
		super.onTabChanged(index);
		Log.i(TAG, "onTabChanged: " + index);
		switch (index) {
		case 0:
			((FunimationActivity) getActivity())
					.getPocketShareSession()
					.pageEvent(PocketShareSession.Bucket.ENGAGE,
							"Schedules <DVD & Blu-ray><Available Now>");
			PwAnalyticsModule.addEvent(
					getActivity(),
					getString(R.string.analytics_bucket_engage_me),
					"Schedules <DVD & Blu-ray><Available Now>");
			break;
		case 1:
			((FunimationActivity) getActivity())
					.getPocketShareSession()
					.pageEvent(PocketShareSession.Bucket.ENGAGE,
							"Schedules <DVD & Blu-ray><Coming Soon>");
			PwAnalyticsModule.addEvent(getActivity(),
					getString(R.string.analytics_bucket_engage_me),
					"Schedules <DVD & Blu-ray><Coming Soon>");
		}
	}
}
