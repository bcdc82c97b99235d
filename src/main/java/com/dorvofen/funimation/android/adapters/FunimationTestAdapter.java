package com.dorvofen.funimation.android.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Sample rows for previewing a list or grid in the layout editor.
 */
public class FunimationTestAdapter extends BaseAdapter {
	private static final int COUNT = 10;

	@Override
	public int getCount() {
		return COUNT;
	}

	@Override
	public String getItem(int position) {
		return "Item " + (position + 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView v = convertView != null ? (TextView) convertView : new TextView(parent.getContext());
		v.setText(getItem(position));
		return v;
	}
}
