/*
 * Shows a single no-results row whose error image depends on the type given at construction, or on
 * DEFAULT when none is given.
 */
package com.dorvofen.funimation.android.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorvofen.funimation.android.free.R;

public class NoResultsAdapter extends LoadAdapter {
	private NoResultsType mType;
	
	public NoResultsAdapter() {
		mType = NoResultsType.DEFAULT;
	}
	
	public NoResultsAdapter(NoResultsType type) {
		mType = type;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new view on every call and ignores convertView.
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_no_results, parent, false);
		ImageView error = (ImageView) v.findViewById(R.id.imageViewError);
		
		switch (mType) {
			// DEFAULT keeps whatever image the layout declares.
			case DEFAULT:
				break;
			case SCHEDULE:
				error.setImageResource(R.drawable.fun003_no_results_schedule);
				break;
			case TV:
				error.setImageResource(R.drawable.fun003_no_results_tv);
				break;
		}
		
		return v;
	}
	
	public static enum NoResultsType {
		DEFAULT, SCHEDULE, TV;
	}

}
