/*
 * Binds clip rows on top of the shared video row from VideoAdapter. The base call supplies a view
 * whose tag is a ViewHolder; this class fills in the show, the title, an info line and the
 * thumbnail, then makes a tap play the clip.
 */
package com.dorvofen.funimation.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dorvofen.funimation.android.free.R;
import com.dorvofen.funimation.android.models.Clip;
import com.dorvofen.funimation.android.util.ThumbImageCacheCallback;

import java.util.List;

public class ClipAdapter extends VideoAdapter<Clip> {
	
	private static final String TAG = "ClipAdapter";

	public ClipAdapter(Context context, List<Clip> items) {
		super(context, items);
	}

	@Override
	public View buildView(int position, View convertView, ViewGroup parent) {

		View view = super.buildView(position, convertView, parent);

		ViewHolder holder = (ViewHolder) view.getTag();

		final Clip item = this.getItem(position);
		
		holder.show.setText(item.getShow());
		holder.title.setText(item.getTitle());
		// The info line reads type, " - ", the sub/dub and ratings strings run together, then " /
		// " and the duration.
		holder.video_info_1.setText(item.getClipType()  + " - " + item.getSubDubString() + item.getRatingsString() + " / " + item.getDuration());
		

		String thumbnailURL = item.getThumbnail();

        // The thumbnail view's tag records the URL last requested. When the tag is this same URL
        // object the load is skipped; otherwise the tag is replaced, the placeholder is shown and
        // a new load starts.
        if(holder.thumbnail.getTag() == null || (holder.thumbnail.getTag() != null && holder.thumbnail.getTag() != thumbnailURL)){
      

	   	     	holder.thumbnail.setTag(thumbnailURL);
	   	     	
	   	     	holder.thumbnail.setImageResource(R.drawable.default_episode);
	
				getImageCache().loadImage(thumbnailURL, new ThumbImageCacheCallback(holder.thumbnail), getContext());
	
        }
		
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				playVideo(item);
			}
		});
		
		return view;
	}
	
	@Override
	public String getVideoType() {
		return "Clip";
	}

}
