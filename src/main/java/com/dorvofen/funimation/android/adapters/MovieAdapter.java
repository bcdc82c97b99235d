/*
 * Specialises VideoAdapter for movies. After the parent builds or reuses the row, this fills in
 * the show, title and an info line, swaps in the thumbnail, and makes a row tap call playVideo for
 * that movie. getVideoType reports the fixed type "Movie".
 */
package com.dorvofen.funimation.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.dorvofen.funimation.android.free.R;
import com.dorvofen.funimation.android.models.Movie;
import com.dorvofen.funimation.android.util.ThumbImageCacheCallback;

import java.util.List;

public class MovieAdapter extends VideoAdapter<Movie> {
	private static final String TAG = "MovieAdapter";

	public MovieAdapter(Context context, List<Movie> items) {
		super(context, items);
	}

	@Override
	public View buildView(int position, View convertView, ViewGroup parent) {
		View view = super.buildView(position, convertView, parent);
		// Relies on the view from super.buildView carrying a ViewHolder tag; any other tag would
		// make this cast fail.
		ViewHolder holder = (ViewHolder) view.getTag();
		
		final Movie item = getItem(position);
		
		holder.show.setText(item.getShow());
		holder.title.setText(item.getTitle());
		// The info line is "Movie - ", then the sub/dub string, then the ratings string with no
		// separator, then " / " and the duration.
		holder.video_info_1.setText("Movie - " + item.getSubDubString() + item.getRatingsString() + " / " + item.getDuration());

		String thumbnailURL = item.getThumbnail();
		if (holder.thumbnail.getTag() == null || (holder.thumbnail.getTag() != null && holder.thumbnail.getTag() != thumbnailURL)) {
			holder.thumbnail.setTag(thumbnailURL);
			holder.thumbnail.setImageResource(R.drawable.default_episode);
			getImageCache().loadImage(thumbnailURL, new ThumbImageCacheCallback(holder.thumbnail), getContext());
		}

		view.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				playVideo(item);
			}
		});
		
		return view;
	}
	
	@Override
	public String getVideoType() {
		return "Movie";
	}

}
