/*
 * Binds shows to grid cells that display only key art, with the bottom blank row turned off so
 * every cell is a show. The list is held by reference and can be replaced with setData or extended
 * with addItem; neither call notifies the attached view. Tapping a cell opens ShowsActivity on
 * tablets and ShowActivity otherwise, passing the show's nid and title.
 */
package com.dorvofen.funimation.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvofen.funimation.android.activity.FunimationActivity;
import com.dorvofen.funimation.android.activity.ShowActivity;
import com.dorvofen.funimation.android.activity.ShowsActivity;
import com.dorvofen.funimation.android.free.R;
import com.dorvofen.funimation.android.models.Show;
import com.dorvofen.funimation.android.util.ThumbImageCacheCallback;

import java.util.List;

public class GridViewShowAdapter extends FunimationBaseAdapter  {
	protected static final String TAG = "SmallShowAdapter";
	private List<Show> mItems;

	public GridViewShowAdapter(Context context, List<Show> objects) {
		super(context);
		// Runs before the grid first asks for a count; with padding off, getCount equals the
		// number of shows.
		disableBottomPadding();
		setData(objects);
	}

	public void setData(List<Show> objects) {
		mItems = objects;
	}
	
	public void addItem(Show s) {
		mItems.add(s);
	}

	@Override
	public Show getItem(int position) {
		return mItems.get(position);
	}
	
	@Override
	public View buildView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Because of the instanceof check, any view not tagged with this ViewHolder is inflated
		// again.
		if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof ViewHolder) {
			holder =  (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_gridview_show, parent, false);
			holder = new ViewHolder();
			holder.thumbnail = (ImageView) convertView.findViewById(R.id.imageViewThumb);
			convertView.setTag(holder);
		}
		
		final Show show = getItem(position);
		
		/** Thumbnail */
		String thumbnailURL = show.getKeyArt();
		// Reloads only when the tag is missing or is a different String reference from the key art
		// URL, and shows the default key art until the cache callback runs.
		if(holder.thumbnail.getTag() == null || (holder.thumbnail.getTag() != null && holder.thumbnail.getTag() != thumbnailURL)){
			holder.thumbnail.setTag(thumbnailURL);
			holder.thumbnail.setImageResource(R.drawable.default_show_key_art);
			getImageCache().loadImage(thumbnailURL, new ThumbImageCacheCallback(holder.thumbnail), getContext());
		}
					
		convertView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				final Intent i;
				// The context is cast to FunimationActivity to ask whether the device is a tablet,
				// so cells require that activity.
				if (((FunimationActivity) getContext()).isTablet())
					i = new Intent(getContext(), ShowsActivity.class);
				else
					i = new Intent(getContext(), ShowActivity.class);
				
				i.putExtra("nid", show.getNID());
				i.putExtra("title", show.getTitle());
				
				// Every launch sets EXTRA_DONT_ADD_BACKSTACK to true and the action "fun",
				// whichever activity is the target.
				i.putExtra(ShowsActivity.EXTRA_DONT_ADD_BACKSTACK, true);

				i.setAction("fun");

				getContext().startActivity(i);
			}
		});

		return convertView;
	}

	@Override
	public int getRealItemCount() {
		return mItems.size();
	}
	
	public static class ViewHolder{
		public TextView title;
		public ImageView thumbnail;
	}
}
