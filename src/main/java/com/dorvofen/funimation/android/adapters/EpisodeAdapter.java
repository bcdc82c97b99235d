/*
 * Binds episode rows on the shared VideoAdapter row: show, title, a short line with type and
 * number, and a thumbnail, plus a tap that plays the episode.
 */
package com.dorvofen.funimation.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dorvofen.funimation.android.free.R;
import com.dorvofen.funimation.android.models.Episode;
import com.dorvofen.funimation.android.util.ThumbImageCacheCallback;

import java.util.List;

public class EpisodeAdapter extends VideoAdapter<Episode> {
	
	private static final String TAG = "EpisodeAdapter";

	public EpisodeAdapter(Context context, List<Episode> items) {
		super(context, items);

	}

	@Override
	public View buildView(int position, View convertView, ViewGroup parent) {

		View view = super.buildView(position, convertView, parent);

		ViewHolder holder = (ViewHolder) view.getTag();

		final Episode e = this.getItem(position);
		
		holder.show.setText(e.getShow());
		holder.title.setText(e.getTitle());
		String type = e.getEpisodeType();
		
		
		// Only the type "episode", in any letter case, is shortened. For example "EPISODE" with
		// number 12 gives "Ep 12", while "OVA" with number 3 stays "OVA 3".
		if(type.equalsIgnoreCase("episode")){
			type = "Ep";
		}
		type += " " + e.getEpisodeNumber();
		holder.video_info_1.setText(type + " - " + e.getSubDubString() + e.getRatingsString() + " / " + e.getDuration());

		String thumbnailURL = e.getThumbnail();

        // This follows the same thumbnail rule as the clip rows: the tag is set to the URL before
        // loading and the placeholder shows meanwhile. A tag that is already this URL object means
        // no reload.
        if(holder.thumbnail.getTag() == null || (holder.thumbnail.getTag() != null && holder.thumbnail.getTag() != thumbnailURL)){
      

	   	     	holder.thumbnail.setTag(thumbnailURL);
	   	     	
	   	     	holder.thumbnail.setImageResource(R.drawable.default_episode);
	
				getImageCache().loadImage(thumbnailURL, new ThumbImageCacheCallback(holder.thumbnail), getContext());
	
        }
		
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				playVideo(e);
			}
		});
		
		return view;
	}

	@Override
	public String getVideoType() {
		return "Episode";
	}
	

}
