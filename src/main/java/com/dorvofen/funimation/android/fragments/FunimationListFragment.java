/*
 * Base list fragment that keeps its instance across configuration changes and gives its list a 1
 * dp divider in the list_divider color and a transparent cache color hint.
 */
package com.dorvofen.funimation.android.fragments;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ListFragment;

import com.dorvofen.funimation.android.free.R;

public class FunimationListFragment extends ListFragment{
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		setRetainInstance(true);
		
		getListView().setDivider(new ColorDrawable(getResources().getColor(R.color.list_divider)));
		getListView().setDividerHeight(getDP(1));
		getListView().setCacheColorHint(0);	
	}
	
	/**
	 * Converts dp to pixels by multiplying by screen density and truncating; for example, 1 dp at
	 * density 1.5 gives 1 px.
	 */
	protected int getDP(int dp) {
	    float density = getActivity().getResources().getDisplayMetrics().density;
	    return (int) (dp * density);
	}
}
