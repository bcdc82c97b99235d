/*
 * Shows the user's subscribed shows and lets them remove one with a long press. Loader 0 fetches
 * the list in the background through FunimationAPI.getMyShows. While it runs, a loading adapter
 * fills the list; afterwards the list shows either an AlertsShowAdapter or an empty-state adapter.
 * A long press stores the row position and opens a confirm dialog. Confirming starts an
 * UnsubscribeTask for that show's NID. Its onUnsubscribed callback broadcasts "myshows_change" and
 * restarts the loader, which shows the loading adapter again and reloads the list.
 */
package com.dorvofen.funimation.android.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;

import com.dorvofen.analytics.PwAnalyticsModule;
import com.dorvofen.funimation.android.FunimationApplication;
import com.dorvofen.funimation.android.adapters.AlertsShowAdapter;
import com.dorvofen.funimation.android.adapters.EmptyMyShowsAdapter;
import com.dorvofen.funimation.android.adapters.LoadAdapter;
import com.dorvofen.funimation.android.api.FunimationAPI;
import com.dorvofen.funimation.android.free.R;
import com.dorvofen.funimation.android.models.Show;
import com.dorvofen.funimation.android.tasks.UnsubscribeTask;
import com.dorvofen.funimation.android.util.FunimationGenericLoader;
import com.dorvofen.libs.util.helpers.Log;
import com.dorvofen.pocketshare.PocketShareSession;

import java.util.ArrayList;
import java.util.List;

public class SettingsMyShowsFragment extends FunimationListFragment implements LoaderManager.LoaderCallbacks<List<Show>>, DialogInterface.OnClickListener,
        UnsubscribeTask.UnSubscribeListener {
    private static final String TAG = "FragmentSettingsAbout";

    private static final String TAG_DIALOG = "dialog";

    private AlertsShowAdapter mAdapter;

    /**
     * Row position from the last long press, -1 until one happens; onClick reads it to pick the
     * show to unsubscribe.
     */
    private int mShowToRemove = -1;
    /**
     * Created in onViewCreated, so toggleEditMode(true) and onUnsubscribed must not run before the
     * view exists; here it is only ever cleared.
     */
    private ArrayList<Integer> mShowsToRemove;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mShowsToRemove = new ArrayList<Integer>();
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Id 0 is the same id that onUnsubscribed restarts, and this fragment receives the loader
        // callbacks.
        getLoaderManager().initLoader(0, null, this);

        getListView().setLongClickable(true);

        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, final View view, int pos, long id) {
                // The loading and empty rows hold no show to remove.
                if (getListAdapter() != mAdapter) {
                    return false;
                }
                // Valid as an index into mAdapter because the check above guarantees mAdapter is
                // the adapter on screen.
                mShowToRemove = pos;

                // Create and show the dialog.
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                // Removing an earlier dialog with the same tag in the same transaction keeps at
                // most one removal dialog on screen.
                Fragment prev = getFragmentManager().findFragmentByTag(TAG_DIALOG);
                if (prev != null) {
                    ft.remove(prev);
                }

                // This fragment is passed as the listener that follows the two button labels, and
                // a no-op listener comes after it; the first one runs onClick below.
                AlertDialogFragment newFragment = new AlertDialogFragment(getString(R.string.myshows_remove_alert_title),
                        getString(R.string.myshows_remove_alert_description),
                        getString(R.string.myshows_remove_alert_button_okay),
                        getString(R.string.myshows_remove_alert_button_cancel),
                        SettingsMyShowsFragment.this, new DialogInterface.OnClickListener() { //just assign a Dismiss listener
                    public void onClick(DialogInterface dialog, int which) {}
                });
                newFragment.show(ft, TAG_DIALOG);

                return true;
            }
        });
    }

    @Override
    public Loader<List<Show>> onCreateLoader(int id, Bundle args) {
        // restartLoader calls this again, so every reload first shows the loading placeholder.
        setListAdapter(new LoadAdapter());
        return new MyShowsLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<List<Show>> loader, List<Show> data) {
        Log.d(TAG, "onLoadFinished");

        // A null result and an empty list both end in the empty adapter; mAdapter is only replaced
        // when shows were found.
        if (data != null && data.size() > 0) {
            mAdapter = new AlertsShowAdapter(getActivity(), data);

            Log.d(TAG, "found " + data.size() + " shows");

            setListAdapter(mAdapter);
        }
        else {
            setListAdapter(new EmptyMyShowsAdapter());
        }
    }

    @Override
    public void onLoaderReset(Loader<List<Show>> loader) {

    }

    /**
     * Returns false and changes nothing until a load with at least one show has set mAdapter.
     * Otherwise it clears the pending removals when startEdit is true, flips the adapter's remove
     * mode on every call, and returns true.
     */
    public boolean toggleEditMode(boolean startEdit) {
        boolean retVal = false;

        if (mAdapter != null) {

            if (startEdit) {
                mShowsToRemove.clear();
            }

            mAdapter.toggleRemove();
            retVal = true;
        }

        return retVal;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Log.d(TAG, "selected pos: " + mShowToRemove);

        // The task takes an int array of NIDs under "shownid", so the single show is wrapped in a
        // one-element array.
        int[] showNIDS = new int[1];

        // Uses the position saved on long press, which indexes the adapter that the list shows.
        final Show selectedShow = mAdapter.getItem(mShowToRemove);

        showNIDS[0] = selectedShow.getNID();

        Bundle args = new Bundle();
        args.putInt("logout", 2);
        args.putBoolean("autoremoveshow", true);
        args.putIntArray("shownid", showNIDS);

        UnsubscribeTask task = new UnsubscribeTask(this);
        // The task runs asynchronously and calls onUnsubscribed on this fragment; the two
        // analytics events below are logged at once, before the task finishes.
        task.execute(args);

        FunimationApplication app = (FunimationApplication) getActivity().getApplication();
        app.getPocketShareSession().pageEvent(PocketShareSession.Bucket.ENGAGE, "Funimation Remove Show");
        PwAnalyticsModule.addEvent(getActivity(), getString(R.string.analytics_bucket_engage_me), "Funimation Remove Show");
    }

    @Override
    public void onUnsubscribed() {
        mShowsToRemove.clear();

        // notify that my shows have changed
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("myshows_change");

        // Sent through the application instance, so it does not depend on this fragment's activity
        // being present.
        FunimationApplication.getInstance().sendBroadcast(broadcastIntent);

        // reload the list of shows, unless the user has left the screen meanwhile
        if (isAdded()) {
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    /**
     * Static nested class, so the loader holds no reference to the fragment while it runs on the
     * loader's background thread.
     */
    static class MyShowsLoader extends FunimationGenericLoader<List<Show>> {
        private static final String TAG = "MyShowsLoader";

        /**
         * Instantiates a new Generic loader.
         *
         * @param context the context
         */
        public MyShowsLoader(Context context) {
            super(context, null);
        }

        @Override
        public List<Show> loadInBackground() {
            Log.d(TAG, "loadInBackground");

            // Whatever this returns, null included, is delivered to onLoadFinished, which handles
            // null as an empty list.
            return FunimationAPI.getInstance(getContext()).getMyShows();
        }
    }
}
