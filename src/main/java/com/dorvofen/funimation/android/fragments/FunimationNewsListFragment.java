/*
 * Shows the news list loaded by the base list fragment, optionally headed by a newsletter
 * subscribe row whose choices appear as a context menu. A stored preference decides whether that
 * row is shown. It is read when the view is created and used when getAdapter builds the merged
 * list. Choosing the remove option clears both the in-memory flag and the stored preference, and
 * drops the row from the live adapter.
 */
package com.dorvofen.funimation.android.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.dorvofen.funimation.android.FunimationApplication;
import com.dorvofen.funimation.android.activity.FunimationActivity;
import com.dorvofen.funimation.android.activity.WebActivity;
import com.dorvofen.funimation.android.adapters.FunimationNewsAdapter;
import com.dorvofen.funimation.android.adapters.MergeAdapter;
import com.dorvofen.funimation.android.free.R;
import com.dorvofen.funimation.android.models.FunimationNewsItem;
import com.dorvofen.libs.util.helpers.Log;
import com.dorvofen.pocketshare.PocketShareSession;

import java.util.List;

public class FunimationNewsListFragment extends LoadingListFragment<FunimationNewsItem> {
	private static final String PREFS_SHOW_SUBSCRIBE = "show_subscribe";
	private static final String TAG = "FunimationNewsListFragment";
	/**
	 * Every item this fragment adds carries this group id, so onContextItemSelected can tell its
	 * own items from those of other menus.
	 */
	private static final int FRAGMENT_GROUP_ID = -1;
	private static final int MENU_OPTION_YES = 0;
	private static final int MENU_OPTION_REMOVE = 1;
	private static final int MENU_OPTION_CANCEL = 2;
	private SharedPreferences mPrefs;
	private boolean showSubscribe = true;
	/**
	 * Kept so the remove option can change the list after getAdapter has handed the adapter back;
	 * it is null until data has loaded.
	 */
	private MergeAdapter mMergeAdapter;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v =  super.onCreateView(inflater, container, savedInstanceState);
        mPrefs = ((FunimationActivity) getActivity()).getPrefs();
        // Defaults to true, so the row is shown until the user has removed it once.
        showSubscribe = mPrefs.getBoolean(PREFS_SHOW_SUBSCRIBE, true);
        return v;
    }

	@Override
	public List<FunimationNewsItem> loadInBackground() {
		return FunimationApplication.getApi().getNews();
	}

	@Override
	public MergeAdapter getAdapter(List<FunimationNewsItem> data) {
		mMergeAdapter = new MergeAdapter();
		if (showSubscribe) {
			final View subscribeView = getActivity().getLayoutInflater().inflate(R.layout.item_news_subscribetonewsletter, null, false);
			// Registering the row for a context menu and opening that menu on a plain tap makes a
			// single tap show the three newsletter choices.
			registerForContextMenu(subscribeView);
			mMergeAdapter.addView(subscribeView);
			subscribeView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().openContextMenu(subscribeView);
				}
			});
		}
		// The news rows are added after the optional header, so the header, when present, is the
		// first piece of the merged list.
		final FunimationNewsAdapter newsArticleAdapter = new FunimationNewsAdapter(getActivity(), data);
		mMergeAdapter.addAdapter(newsArticleAdapter);

		return mMergeAdapter;
	}

	@Override
	public void updateAdapter(List<FunimationNewsItem> data) {
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.add(FRAGMENT_GROUP_ID, MENU_OPTION_YES, 0, R.string.newsletter_yes_sign_me_up);
		menu.add(FRAGMENT_GROUP_ID, MENU_OPTION_REMOVE, 0, R.string.newsletter_remove_from_list);
		menu.add(FRAGMENT_GROUP_ID, MENU_OPTION_CANCEL, 0, R.string.newsletter_cancel);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = false;
		// Items from other groups are left unhandled and false is returned, so the activity or
		// other fragments can process them.
		if(item.getGroupId() == FRAGMENT_GROUP_ID) {
			final Intent i;
			switch(item.getItemId()) {
			case MENU_OPTION_YES:
				((FunimationActivity) getActivity()).getPocketShareSession().pageEvent(PocketShareSession.Bucket.ENGAGE, "Newsletter Sign Up");
				i = new Intent(getActivity(), WebActivity.class);
				i.putExtra("url", getActivity().getString(R.string.url_funimation_newsletter_subscribe));
				i.putExtra("title", getActivity().getString(R.string.funimation_newsletter_signup));
				getActivity().startActivity(i);
				handled = true;
				break;
			case MENU_OPTION_REMOVE:
				if (mMergeAdapter != null) {
					Log.d(TAG, "removing subscribe");
					((FunimationActivity) getActivity()).getPocketShareSession().pageEvent(PocketShareSession.Bucket.ENGAGE, "Newsletter Removed from List");
					// The flag is cleared in memory as well, so a later getAdapter call in this
					// view does not add the row back.
					showSubscribe = false;
					permantentlyRemoveNewsletter();
					// Index 0 is the subscribe row here: the menu can only be opened from that
					// row, which exists only when getAdapter added it before the news adapter.
					mMergeAdapter.removeAdapter(mMergeAdapter.getAdapter(0));
					mMergeAdapter.notifyDataSetChanged();
				}
				handled = true;
				break;
			case MENU_OPTION_CANCEL:
			default:
				handled = true;
				break;
			}
		}
		return handled;
	}

	private void permantentlyRemoveNewsletter() {
		if (mPrefs != null) {
			final SharedPreferences.Editor e = mPrefs.edit();
			e.putBoolean(PREFS_SHOW_SUBSCRIBE, false);
			// commit writes synchronously, so the row stays hidden the next time the view is
			// created.
			e.commit();
		}
	}

	@Override
	public void onLoaderFinished() {

	}
}
