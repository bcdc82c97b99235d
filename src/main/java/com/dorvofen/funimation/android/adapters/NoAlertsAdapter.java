/*
 * Fills an empty reminder list's only row with the item_no_alerts layout.
 */
package com.dorvofen.funimation.android.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvofen.funimation.android.free.R;

/**
 * Shows a single "no alerts" row in place of an empty reminder list.
 */
public class NoAlertsAdapter extends LoadAdapter {

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every call inflates a fresh row.
		return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_no_alerts, parent, false);
	}
}
