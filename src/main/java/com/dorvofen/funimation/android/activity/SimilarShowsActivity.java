/*
 * Shows a grid of the shows whose nids arrive in the "show_nids" extra or saved state, fetching
 * them one at a time with loader id 0. Loading starts at the last nid, and each onLoadFinished
 * adds the show to the grid, then restarts the loader with the previous nid until mCounter reaches
 * 0, so shows appear in reverse list order. A LoadAdapter row is merged into the grid while a load
 * is pending and removed when each result arrives.
 */
package com.dorvofen.funimation.android.activity;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.widget.GridView;

import com.dorvofen.analytics.PwAnalyticsModule;
import com.dorvofen.funimation.android.adapters.GridViewShowAdapter;
import com.dorvofen.funimation.android.adapters.LoadAdapter;
import com.dorvofen.funimation.android.adapters.MergeAdapter;
import com.dorvofen.funimation.android.free.R;
import com.dorvofen.funimation.android.loaders.SimilarShowsSingleLoader;
import com.dorvofen.funimation.android.models.Show;
import com.dorvofen.pocketshare.PocketShareSession;

import java.util.ArrayList;
import java.util.HashMap;

public class SimilarShowsActivity extends FunimationActivity implements
		LoaderManager.LoaderCallbacks<Show> {

	private MergeAdapter mAdapter;
	private LoadAdapter mLoadAdapter;
	private GridViewShowAdapter mGridViewAdapter;

	private GridView mGridView;
	private ArrayList<Integer> mSimiliarShowNIDS;
	/**
	 * Index of the nid being loaded, counting down to 0; with 3 nids the loads use indexes 2, 1,
	 * then 0.
	 */
	private int mCounter = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_similiar_shows);
		getSupportActionBar().setTitle(R.string.actionbar_title_similar_shows);

		mGridView = (GridView) findViewById(R.id.gridViewSimilarShows);

		if (savedInstanceState != null) {
			// The saved list takes precedence over the intent after recreation.
			mSimiliarShowNIDS = savedInstanceState
					.getIntegerArrayList("show_nids");
		} else {
			if (getIntent() != null && getIntent().hasExtra("show_nids")) {
				mSimiliarShowNIDS = getIntent().getIntegerArrayListExtra(
						"show_nids");
			} 
		}

		Bundle args = new Bundle();
		if (mSimiliarShowNIDS.size() > 0) {
			mCounter = mSimiliarShowNIDS.size() - 1;
			args.putInt("nid", mSimiliarShowNIDS.get(mCounter));
		}
		// With an empty list the loader gets args without an "nid". Restarted, not reused: a loader
		// kept from before the activity was recreated holds a later nid's show.
		getSupportLoaderManager().restartLoader(0, args, this);

		mAdapter = new MergeAdapter();
		// Loading row shown until the first result arrives and re-added before each following
		// load.
		mLoadAdapter = new LoadAdapter(true);
		mAdapter.addAdapter(mLoadAdapter);
		mGridView.setAdapter(mAdapter);

		// The analytics label uses the intent's title extra.
		getPocketShareSession().pageEvent(PocketShareSession.Bucket.ENGAGE, "Shows <All Similar Shows><" + getIntent().getStringExtra("title") + ">");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(getString(R.string.analytics_event_shows), "Shows <All Similar Shows><" + getIntent().getStringExtra("title") + ">");
		PwAnalyticsModule.addEventWithParameters(SimilarShowsActivity.this, getString(R.string.analytics_bucket_engage_me), params);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putIntegerArrayList("show_nids", mSimiliarShowNIDS);
	}

	@Override
	public Loader<Show> onCreateLoader(int id, Bundle args) {
		return new SimilarShowsSingleLoader(SimilarShowsActivity.this, args);
	}

	@Override
	public void onLoadFinished(Loader<Show> loader, Show data) {
		// The loading row is removed first so a failed load leaves no spinner behind.
		mAdapter.removeAdapter(mLoadAdapter);
		// A null result adds nothing and ends the chain, since the next load starts only inside
		// this branch.
		if (data != null) {
			if (mGridViewAdapter == null) {
				ArrayList<Show> showList = new ArrayList<Show>();
				showList.add(data);
				mGridViewAdapter = new GridViewShowAdapter(
						SimilarShowsActivity.this, showList);
				mAdapter.addAdapter(mGridViewAdapter);
			} else {
				mGridViewAdapter.addItem(data);
			}

			// Load the next similar show, one at a time
			if (mCounter > 0) {
				// Reuses the intent extras so other keys reach the loader; only "nid" changes, and
				// the pre-decrement means mCounter 2 loads index 1.
				Bundle args = getIntent().getExtras();
				args.putInt("nid", mSimiliarShowNIDS.get(--mCounter));
				mAdapter.addAdapter(mLoadAdapter);
				getSupportLoaderManager().restartLoader(0, args, this);
			}
		}
		mAdapter.notifyDataSetChanged();

	}

	@Override
	public void onLoaderReset(Loader<Show> loader) {
	}
}
