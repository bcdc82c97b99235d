/*
 * Binds news items to rows showing a bold title, a reformatted date line with the author, and a
 * thumbnail loaded through the shared image cache. Tapping a row records the post title with two
 * analytics calls and opens WebActivity with the item's link and title. The base blank row stays
 * on, so getRealItemCount, not getCount, equals the list size.
 */
package com.dorvofen.funimation.android.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvofen.analytics.PwAnalyticsModule;
import com.dorvofen.funimation.android.activity.FunimationActivity;
import com.dorvofen.funimation.android.activity.WebActivity;
import com.dorvofen.funimation.android.free.R;
import com.dorvofen.funimation.android.models.FunimationNewsItem;
import com.dorvofen.funimation.android.util.ThumbImageCacheCallback;
import com.dorvofen.pocketshare.PocketShareSession;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class FunimationNewsAdapter extends FunimationBaseAdapter{
	private List<FunimationNewsItem> mItems;
	
	public FunimationNewsAdapter(Context context, List<FunimationNewsItem> objects) {
		super(context);
		mItems = objects;
	}

	@Override
	public int getRealItemCount() {
		return mItems.size();
	}

	@Override
	public FunimationNewsItem getItem(int position) {
		return mItems.get(position);
	}
	
	/**
	 * Reparses "MM/dd/yyyy - hh:mma" text into the long-month "MMMM dd, yyyy 'at' hh:mma" form.
	 * Returns the input unchanged if it does not parse.
	 */
	@SuppressLint("SimpleDateFormat")
	private String dateFormat(String formatDate) {
		// Both formatters use the default locale, so month names and the AM/PM text the parser
		// accepts follow the device setting.
		SimpleDateFormat fromDate = new SimpleDateFormat("MM/dd/yyyy - hh:mma");
		SimpleDateFormat toDate = new SimpleDateFormat("MMMM dd, yyyy 'at' hh:mma");
		DateFormatSymbols sym = toDate.getDateFormatSymbols();
		// Only the output's AM/PM markers are lowercased; under an English locale, "03/14/2012 -
		// 02:30PM" becomes "March 14, 2012 at 02:30pm".
		sym.setAmPmStrings(new String[]{"am","pm"});
		toDate.setDateFormatSymbols(sym);
		String date = formatDate;
		try {
			date = toDate.format(fromDate.parse(formatDate)); 
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	@Override
	public View buildView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Any tagged view is treated as this adapter's holder; blank rows never get here because
		// the base getView clears them first.
		if (convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_news_funimation, parent, false);

			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.textViewTitle);
			holder.date = (TextView) convertView.findViewById(R.id.textViewUserDate);
			holder.thumbnail = (ImageView) convertView.findViewById(R.id.imageViewThumb);

			// The title typeface is set once per inflated view, so recycled rows keep it without
			// the call being repeated.
			holder.title.setTypeface(getTitleFont(), Typeface.BOLD);
			
			convertView.setTag(holder);
		}
		
		final FunimationNewsItem newsItem = getItem(position);
		
		holder.title.setText(newsItem.getTitle());
		holder.date.setText(dateFormat(newsItem.getDate()) + " by " + newsItem.getUser());
	
		// The listener is replaced on every bind so it captures the item now at this position, not
		// the one the recycled view last showed.
		convertView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The context is cast to FunimationActivity for the session, so a row tap requires
				// that activity.
				final Intent i = new Intent(getContext(), WebActivity.class);
				i.putExtra("url", newsItem.getLink());
				i.putExtra("title", newsItem.getTitle());
				
				//Log Post to analytics
				((FunimationActivity)getContext()).getPocketShareSession().pageEvent(PocketShareSession.Bucket.ENGAGE, "News Post <"+newsItem.getTitle()+">");
				PwAnalyticsModule.addEvent(getContext(), getContext().getString(R.string.analytics_bucket_engage_me), "News Post <"+newsItem.getTitle()+">");
				
				getContext().startActivity(i);
			}
	      });
		
		String thumbnailURL = newsItem.getThumbnail();
		// A new load starts only when the image view has no tag or its tag is not the same String
		// reference as this URL. The placeholder is shown first and the URL is stored as the tag.
		if(holder.thumbnail.getTag() == null || (holder.thumbnail.getTag() != null && holder.thumbnail.getTag() != thumbnailURL)){
			holder.thumbnail.setTag(thumbnailURL);
			holder.thumbnail.setImageResource(R.drawable.default_episode);
			getImageCache().loadImage(thumbnailURL, new ThumbImageCacheCallback(holder.thumbnail), getContext());
		}
	      
		return convertView;
	}
	
	public static class ViewHolder{
		TextView title;
		TextView date;
		ImageView thumbnail;
	}
}
