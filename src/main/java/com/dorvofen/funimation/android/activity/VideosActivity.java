package com.dorvofen.funimation.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dorvofen.funimation.android.fragments.AbsTabletVideosFragment;
import com.dorvofen.funimation.android.fragments.FilterDialogFragment;
import com.dorvofen.funimation.android.fragments.TabletVideosClipsFragment;
import com.dorvofen.funimation.android.fragments.TabletVideosEpisodesFragment;
import com.dorvofen.funimation.android.fragments.TabletVideosMoviesFragment;
import com.dorvofen.funimation.android.fragments.TabletVideosTrailersFragment;
import com.dorvofen.funimation.android.free.R;

/**
 * Videos of one kind at a time, picked in the action bar list, each under Recent, Popular and All
 * tabs. The "video_type" extra (a kind's name) picks the first kind and "nid" limits the lists to
 * one show. The filter item changes the video filters and reloads the list.
 */
public class VideosActivity extends FunimationActivity implements ActionBar.OnNavigationListener,
		FilterDialogFragment.FilterChangedListener {
	private static final String TAG_VIDEOS_FRAG = "videos_frag";
	private static final String TAG_FILTER_DIALOG = "filter_dialog";
	private static final int REQUEST_FILTER = 0;

	protected static final int TYPE_MOVIES = 1;
	/**
	 * The kinds in the show details' tab order, with their lists and filter modes.
	 */
	private static final int[] TYPES = { R.string.tab_showdetails_episodes, R.string.tab_showdetails_movies,
			R.string.tab_showdetails_clips, R.string.tab_showdetails_trailers };
	private static final Class<?>[] FRAGMENTS = { TabletVideosEpisodesFragment.class, TabletVideosMoviesFragment.class,
			TabletVideosClipsFragment.class, TabletVideosTrailersFragment.class };
	private static final int[] FILTER_MODES = { FilterDialogFragment.EXTRA_MODE_VIDEOS, FilterDialogFragment.EXTRA_MODE_VIDEOS,
			FilterDialogFragment.EXTRA_MODE_CLIPS, FilterDialogFragment.EXTRA_MODE_TRAILERS };

	private int mType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment);
		setupNavigation();
	}

	/**
	 * Fills the action bar list with the kinds; selecting one shows its list.
	 */
	protected void setupNavigation() {
		String[] names = new String[TYPES.length];
		int selected = 0;
		for (int i = 0; i < TYPES.length; i++) {
			names[i] = getString(TYPES[i]);
			if (names[i].equalsIgnoreCase(getIntent().getStringExtra("video_type"))) {
				selected = i;
			}
		}
		ArrayAdapter<String> list = new ArrayAdapter<String>(this, com.actionbarsherlock.R.layout.sherlock_spinner_item, names);
		list.setDropDownViewResource(com.actionbarsherlock.R.layout.sherlock_spinner_dropdown_item);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		getSupportActionBar().setListNavigationCallbacks(list, this);
		getSupportActionBar().setSelectedNavigationItem(selected);
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		showVideos(itemPosition);
		return true;
	}

	/**
	 * Puts the list of the kind at this index of TYPES in the placeholder.
	 */
	protected void showVideos(int type) {
		mType = type;
		Bundle args = new Bundle();
		args.putInt(EXTRA_NID, getIntent().getIntExtra(EXTRA_NID, -1));
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_placeholder,
				Fragment.instantiate(this, FRAGMENTS[type].getName(), args), TAG_VIDEOS_FRAG).commit();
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
		// Tablets edit the filters in a dialog, handsets in FilterActivity.
		if (isTablet()) {
			FilterDialogFragment filterDialog = new FilterDialogFragment();
			Bundle args = new Bundle();
			args.putString(FilterDialogFragment.EXTRA_TITLE, getString(R.string.actionbar_title_video_filter));
			args.putInt(FilterDialogFragment.EXTRA_MODE, FILTER_MODES[mType]);
			filterDialog.setArguments(args);
			filterDialog.setListener(this);
			filterDialog.show(getSupportFragmentManager(), TAG_FILTER_DIALOG);
		} else {
			Intent filterIntent = new Intent(this, FilterActivity.class);
			filterIntent.putExtra(FilterActivity.EXTRA_MODE, FILTER_MODES[mType]);
			startActivityForResult(filterIntent, REQUEST_FILTER);
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_FILTER && resultCode == RESULT_OK) {
			onFiltersChanged();
		}
	}

	@Override
	public void onFiltersChanged() {
		((AbsTabletVideosFragment<?, ?>) getSupportFragmentManager().findFragmentByTag(TAG_VIDEOS_FRAG)).reloadFragment();
	}
}
