package com.dorvofen.funimation.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dorvofen.funimation.android.fragments.LoadingListFragment;
import com.dorvofen.funimation.android.free.R;
import com.dorvofen.funimation.android.views.TabbedListViewF;

/**
 * Handset videos of one kind under tabs. Subclasses add the tabs with the bundle from
 * processIntentForSearch and, in updateFragments, hand it to each tab again once the video filters
 * have changed. The filter item opens FilterActivity for videos.
 */
public abstract class GenericVideosActivity extends FunimationActivity {
	private static final int REQUEST_FILTER = 0;

	private TabbedListViewF mListView;
	private Bundle mArgs = new Bundle();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_generic_videos);
		mListView = (TabbedListViewF) findViewById(R.id.tabbedListView);
	}

	protected TabbedListViewF getListView() {
		return mListView;
	}

	/**
	 * The tabs' argument bundle, holding the intent's search query when it has one.
	 */
	protected Bundle processIntentForSearch(Intent intent) {
		if (intent.hasExtra(ARGS_SEARCH_QUERY)) {
			mArgs.putString(ARGS_SEARCH_QUERY, intent.getStringExtra(ARGS_SEARCH_QUERY));
		}
		return mArgs;
	}

	/**
	 * Under the title: the search query, or else the show's title when the list is for one show.
	 */
	protected void setupContextSensitiveTitle() {
		String query = mArgs.getString(ARGS_SEARCH_QUERY);
		getSupportActionBar().setSubtitle(query != null ? "\"" + query + "\"" : getIntent().getStringExtra(EXTRA_TITLE));
	}

	protected abstract void updateFragments(Bundle args);

	/**
	 * Gives the tab at index new arguments; a tab already shown reloads its list with them.
	 */
	protected void updateFragmentInPager(Class<?> frag, int index, Bundle args) {
		mListView.replaceFragmentArgsForTab(frag, index, args);
		Fragment tab = mListView.getFragmentForTab(index);
		if (tab instanceof LoadingListFragment) {
			tab.getArguments().putAll(args);
			((LoadingListFragment<?>) tab).resetLoadingList();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.shows, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() != R.id.filter) {
			return super.onOptionsItemSelected(item);
		}
		Intent filterIntent = new Intent(this, FilterActivity.class);
		filterIntent.putExtra(FilterActivity.EXTRA_MODE, FilterActivity.EXTRA_MODE_VIDEO);
		startActivityForResult(filterIntent, REQUEST_FILTER);
		return true;
	}

	/**
	 * Subclasses start FilterActivity with request code 0 too.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_FILTER && resultCode == RESULT_OK) {
			updateFragments(mArgs);
		}
	}
}
