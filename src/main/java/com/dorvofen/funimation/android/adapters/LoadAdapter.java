package com.dorvofen.funimation.android.adapters;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Shows a single row with a spinner while a list's data loads.
 */
public class LoadAdapter extends BaseAdapter {
	private boolean mSmall;

	public LoadAdapter() {
		this(false);
	}

	/**
	 * A small spinner fits a grid cell.
	 */
	public LoadAdapter(boolean small) {
		mSmall = small;
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView != null)
			return convertView;
		FrameLayout row = new FrameLayout(parent.getContext());
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
				parent.getResources().getDisplayMetrics());
		row.setPadding(padding, padding, padding, padding);
		ProgressBar spinner = new ProgressBar(parent.getContext(), null,
				mSmall ? android.R.attr.progressBarStyleSmall : android.R.attr.progressBarStyle);
		row.addView(spinner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		return row;
	}
}
