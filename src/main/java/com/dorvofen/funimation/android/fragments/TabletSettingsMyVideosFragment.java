/*
 * Shows the user's favorite videos as a grid on a tablet settings screen, reusing the reminders
 * grid layout. setupAdapter fetches the favorites from the application API. It installs
 * FavoriteVideoAdapter when there are favorites and a one-column placeholder when there are none.
 * It runs when the view is created and again on each resetLoadingList call.
 */
package com.dorvofen.funimation.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.dorvofen.funimation.android.FunimationApplication;
import com.dorvofen.funimation.android.adapters.FavoriteVideoAdapter;
import com.dorvofen.funimation.android.adapters.NoFavoriteVideosAdapter;
import com.dorvofen.funimation.android.free.R;
import com.dorvofen.funimation.android.models.FavoriteVideo;

import java.util.List;

public class TabletSettingsMyVideosFragment extends Fragment {
    private GridView mGridView;

    protected void setupAdapter() {
        List<FavoriteVideo> favorites = FunimationApplication.getApi().getFavoriteVideos();

        if (favorites.size() > 0) {
            FavoriteVideoAdapter adapter = new FavoriteVideoAdapter(getActivity(), favorites);
            adapter.disableBottomPadding();
            // The column count is set again from resources because the empty branch sets it to 1
            // and the grid keeps that value between calls.
            mGridView.setNumColumns(getResources().getInteger(R.integer.gridview_num_columns));
            mGridView.setAdapter(adapter);
        } else {
            mGridView.setNumColumns(1);
            mGridView.setAdapter(new NoFavoriteVideosAdapter());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_reminders_gridview, container, false);

        mGridView = (GridView) v.findViewById(R.id.gridViewTabletMyAlerts);
        setupAdapter();

        return v;
    }

    /**
     * Reloads the favorites from the API and replaces the adapter; it needs onCreateView to have
     * set mGridView first.
     */
    public void resetLoadingList() {
        setupAdapter();
    }

}
