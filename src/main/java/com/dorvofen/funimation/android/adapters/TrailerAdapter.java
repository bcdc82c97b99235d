/*
 * Lists trailers by reusing the row built by VideoAdapter and filling in the show name, title, a
 * "Trailer / duration" line and a thumbnail. A tap on the row plays that trailer through the
 * inherited playVideo.
 */
package com.dorvofen.funimation.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dorvofen.funimation.android.free.R;
import com.dorvofen.funimation.android.models.Trailer;
import com.dorvofen.funimation.android.util.ThumbImageCacheCallback;

import java.util.List;

/**
 *
 * Adapter to show trailer list
 *
 */
public class TrailerAdapter extends VideoAdapter<Trailer> {
    private static final String TAG = "TrailerAdapter";

    public TrailerAdapter(Context context, List<Trailer> items) {
        super(context, items);
    }


    @Override
    public String getVideoType() {
        return "Trailer";
    }

    @Override
    public View buildView(final int position, View convertView, ViewGroup parent) {

        // The superclass inflates or reuses the row. Its tag must be the ViewHolder type cast
        // below, or the cast throws.
        View v = super.buildView(position, convertView, parent);

        ViewHolder holder = (ViewHolder) v.getTag();

        final Trailer t = getItem(position);
        holder.show.setText(t.getShow());
        holder.title.setText(t.getTitle());
        holder.video_info_1.setText("Trailer / " + t.getDuration());

        final String thumbnailURL = t.getThumbnail();
        // The default image is shown and a cache load starts with the row's URL stored in the tag,
        // so the thumbnail callback can match the result to this row.
        if (holder.thumbnail.getTag() == null || (holder.thumbnail.getTag() != null && holder.thumbnail.getTag() != thumbnailURL)) {
            holder.thumbnail.setTag(thumbnailURL);
            holder.thumbnail.setImageResource(R.drawable.default_episode);
            getImageCache().loadImage(thumbnailURL, new ThumbImageCacheCallback(holder.thumbnail), getContext());
        }

        // The listener set here replaces any listener the superclass put on the row, so a tap
        // plays the trailer bound at this position.
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                playVideo(t);
            }
        });

        return v;
    }

}
