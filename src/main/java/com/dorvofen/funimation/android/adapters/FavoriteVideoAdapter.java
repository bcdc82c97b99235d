/*
 * Binds favorite rows, which mix episodes, clips, trailers and other video types, on the shared
 * VideoAdapter row. The format of the info line is chosen from each video's type, and a tap plays
 * the video.
 */
package com.dorvofen.funimation.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dorvofen.funimation.android.free.R;
import com.dorvofen.funimation.android.models.FavoriteVideo;
import com.dorvofen.funimation.android.models.FunimationBaseVideo;
import com.dorvofen.funimation.android.util.ThumbImageCacheCallback;

import java.util.List;

public class FavoriteVideoAdapter extends VideoAdapter<FavoriteVideo> {
	
	private static final String TAG = "FavoriteVideo";
	

	public FavoriteVideoAdapter(Context context, List<FavoriteVideo> items) {
		super(context, items);

	}

	@Override
	public View buildView(int position, View convertView, ViewGroup parent) {

		View view = super.buildView(position, convertView, parent);

		ViewHolder holder = (ViewHolder) view.getTag();

		final FavoriteVideo e = this.getItem(position);
		
		holder.show.setText(e.getShow());
		holder.title.setText(e.getTitle());
		
		// Episodes show "Ep" and the number; clips drop sub/dub; trailers show only type and
		// duration; any other type gets type, sub/dub, ratings and duration. For example, episode
		// 5 reads "Ep 5 - ", then sub/dub and ratings run together, then " / " and the duration.
		if(e.getVideoType().equals(FunimationBaseVideo.VideoType.EPISODE)){
			holder.video_info_1.setText("Ep " + e.getEpisodeNumber() + " - " + e.getSubDubString() + e.getRatingsString() + " / " + e.getDuration());
		}else if(e.getVideoType().equals(FunimationBaseVideo.VideoType.CLIP)){
			holder.video_info_1.setText(e.getVideoTypeAsString() + " / " + e.getRatingsString() + " / " + e.getDuration());
		}else if(e.getVideoType().equals(FunimationBaseVideo.VideoType.TRAILER)){
			holder.video_info_1.setText(e.getVideoTypeAsString() + " / " + e.getDuration());
		}else{
			holder.video_info_1.setText(e.getVideoTypeAsString() + " - " + e.getSubDubString() + " / " + e.getRatingsString() + " / " + e.getDuration());
		}
		
		
		

		String thumbnailURL = e.getThumbnail();

        // The placeholder shows until the image loads, and a view whose tag is already this URL
        // object is not reloaded.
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
		// One label for every row, whatever type each favorite has.
		return "Video";
	}
	

}
