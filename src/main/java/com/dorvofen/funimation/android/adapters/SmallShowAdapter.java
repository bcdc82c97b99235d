/*
 * Binds shows to compact rows with a bold title and a thumbnail, and opens the show when a row is
 * tapped. setData swaps in a new list, buildView reuses or inflates the row and starts the
 * thumbnail load through the shared image cache, and each click builds an intent from the show's
 * nid and title.
 */
package com.dorvofen.funimation.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvofen.funimation.android.activity.FunimationActivity;
import com.dorvofen.funimation.android.activity.ShowActivity;
import com.dorvofen.funimation.android.activity.ShowsActivity;
import com.dorvofen.funimation.android.free.R;
import com.dorvofen.funimation.android.models.Show;
import com.dorvofen.funimation.android.util.ThumbImageCacheCallback;
import com.dorvofen.libs.util.helpers.Log;

import java.util.List;

/**
 *
 * Adapter to show small show list info (small image)
 * 
 *
 */
public class SmallShowAdapter extends FunimationBaseAdapter {

	protected static final String TAG = "SmallShowAdapter";
	private List<Show> mItems;

	public SmallShowAdapter(Context context, List<Show> objects) {
		super(context);

		setData(objects);
	}


	public void setData(List<Show> objects) {
		mItems = objects;
	}


	@Override
	public Show getItem(int position) {
		return mItems.get(position);
	}


	@Override
	public View buildView(int position, View convertView, ViewGroup parent) {


		ViewHolder holder;
		// A recycled view is reused only if its tag is this class's ViewHolder. A view whose tag
		// is anything else is inflated again, which avoids a ClassCastException on the cast below.
		if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ViewHolder)) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_show_small, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.textViewShow);
			holder.thumbnail = (ImageView) convertView.findViewById(R.id.imageViewThumb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}


		final Show show = getItem(position);

		Log.d(TAG, "showname: " + show.getTitle());

		final String thumbnailURL = show.getThumbnail();

		holder.title.setText(show.getTitle());
		holder.title.setTypeface(getTitleFont(), Typeface.BOLD);

		if (holder.thumbnail.getTag() == null || (holder.thumbnail.getTag() != null && holder.thumbnail.getTag() != thumbnailURL)) {
			// The tag is set before the load starts and the default image is shown meanwhile, so
			// the callback can match the result to the URL this row now shows.
			holder.thumbnail.setTag(thumbnailURL);
			holder.thumbnail.setImageResource(R.drawable.default_episode);
			getImageCache().loadImage(thumbnailURL, new ThumbImageCacheCallback(holder.thumbnail), getContext());
		}




		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// On a tablet, open ShowsActivity instead of ShowActivity.
				Intent i;
				// The adapter's context must be a FunimationActivity, or this cast throws when a
				// row is tapped. Both targets get the same nid, title and "fun" action.
				if (((FunimationActivity) getContext()).isTablet()) {
					i = new Intent(getContext(), ShowsActivity.class);
				} else {
					i = new Intent(getContext(), ShowActivity.class);
				}

				i.putExtra("nid", show.getNID());
				i.putExtra("title", show.getTitle());
				i.setAction("fun");
				getContext().startActivity(i);

			}
		});

		return convertView;
	}
	
	public static class ViewHolder{
		public TextView title;
		public ImageView thumbnail;
	}

	@Override
	public int getRealItemCount() {
		return mItems.size();
	}
}
