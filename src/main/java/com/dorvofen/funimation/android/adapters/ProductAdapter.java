/*
 * Binds products to rows showing the title, show name, a release line and a thumbnail. Once
 * showReminders is called, each row also gets either a reminder toggle or a today badge, chosen by
 * comparing the product date with the current day. Reminder state is read from the list
 * ReminderManager returned at construction. For logged-in users, tapping the icon sets or cancels
 * a reminder through ReminderManager and informs the optional ProductClickListener. A row tap goes
 * to that listener when one is set; otherwise it starts ProductDetailActivity for a result.
 */
package com.dorvofen.funimation.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvofen.analytics.PwAnalyticsModule;
import com.dorvofen.funimation.android.FunimationApplication;
import com.dorvofen.funimation.android.activity.FunimationActivity;
import com.dorvofen.funimation.android.activity.ProductDetailActivity;
import com.dorvofen.funimation.android.free.R;
import com.dorvofen.funimation.android.models.Product;
import com.dorvofen.funimation.android.util.ThumbImageCacheCallback;
import com.dorvofen.funimation.android.util.alarms.FunimationAlert;
import com.dorvofen.funimation.android.util.alarms.ReminderManager;
import com.dorvofen.pocketshare.PocketShareSession;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ProductAdapter extends FunimationBaseAdapter {
	private final String TAG = "ProductAdapter";

	private List<Product> mItems;
	/**
	 * Read once in the constructor and used for every later membership check.
	 */
	private List<FunimationAlert> mReminders;
	private ProductClickListener mListener;
	
	/**
	 * Off by default; showReminders turns it on and nothing turns it off, so rows bound before
	 * that call skip the reminder block.
	 */
	private boolean mShouldShowReminderIcon = false;

	/**
	 * Receives a product when its reminder is toggled, and when set it replaces the default detail
	 * launch on a row tap.
	 */
	public interface ProductClickListener {
		public void onAlertChanged(Product p);
		public void onProductClicked(Product p);
	}

	public ProductAdapter(Context context, List<Product> items) {
		super(context);
		mItems = items;
		mReminders = ReminderManager.getReminders();
	}
	
	public void showReminders(){
		mShouldShowReminderIcon = true;
	}
	
	public void setProductClickListener(ProductClickListener listener) {
		mListener = listener;
	}
	
	@Override
	public Product getItem(int position) {
		return mItems.get(position);
	}

	/**
	 * Skips items already present by equals and returns false if any were skipped; adding [B, C]
	 * to [A, B] gives [A, B, C] and returns false. The list is changed in place and no notify call
	 * is made.
	 */
	public boolean addItems(List<Product> data) {
		boolean noDupes = true;
		for (Product t : data) {
			if (!mItems.contains(t))
				mItems.add(t);
			else
				noDupes = false;
		}
		return noDupes;
	}

	@Override
	public View buildView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_product, parent, false);
			holder = new ViewHolder();
			holder.thumbnail = (ImageView) convertView.findViewById(R.id.imageViewThumb);
			holder.title = (TextView) convertView.findViewById(R.id.textViewTitle);
			holder.title2 = (TextView) convertView.findViewById(R.id.textViewShowName);
			holder.releaseDate = (TextView) convertView.findViewById(R.id.textViewReleaseDate);

			holder.reminder = (ImageView) convertView.findViewById(R.id.imageViewAlarm);
			holder.today = (TextView) convertView.findViewById(R.id.textViewToday);

			convertView.setTag(holder);
		}
		
		final Product p = getItem(position);
		holder.title.setText(p.getTitle());
		
		holder.title2.setText(p.getShow());
		
		String releaseLine = "";
		// With ratings, the line joins ratings, type and date with " - ", for example "R - T - D";
		// with an empty ratings list it is "T - D".
		if (p.getMaturityRatings().size() > 0) {
			releaseLine = p.getRatingsString() + " - ";
		}
		releaseLine = releaseLine + p.getType() + " - " + p.getDate();
		
		holder.releaseDate.setText(releaseLine);

		// Thumbnail
		String thumbnailURL = p.getImageURL();
		if (holder.thumbnail.getTag() == null || (holder.thumbnail.getTag() != null && holder.thumbnail.getTag() != thumbnailURL)) {
			holder.thumbnail.setTag(thumbnailURL);
			holder.thumbnail.setImageResource(R.drawable.default_product);
			getImageCache().loadImage(p.getImageURL(), new ThumbImageCacheCallback(holder.thumbnail), getContext());
		}
		
		if(mShouldShowReminderIcon){

			// A new alert is built on every bind from the product title, the nid, the date plus
			// the configured local alert time, and the JSON. It is then checked against the stored
			// reminders with contains.
			final FunimationAlert event = new FunimationAlert(p.getTitle() + " is available today!", p.getNID(), p.getDate() + " " + getContext().getString(R.string.local_alert_time), 1);
			event.meta = p.getJSON().toString();
			
			//set icon based on date
			try {
				// Dates are read as MM/dd/yy in English. A product dated today shows the today
				// badge instead of the reminder icon, and any other date shows the icon.
				Date date = new SimpleDateFormat("MM/dd/yy", Locale.ENGLISH).parse(p.getDate()); 
				Calendar c = Calendar.getInstance();
				Calendar c2 = Calendar.getInstance();
				c.setTime(date);
				boolean sameDay = c.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);

				if(sameDay){
					holder.reminder.setVisibility(View.GONE);
					holder.today.setVisibility(View.VISIBLE);
				}else{
					holder.reminder.setVisibility(View.VISIBLE);
					holder.today.setVisibility(View.GONE);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			//set alarm state
			if(mReminders.contains(event)){
				holder.reminder.setSelected(true);
			}else
				holder.reminder.setSelected(false);
			
			// Only a visible icon gets the alert tag, the widened touch area and a click handler.
			if(holder.reminder.getVisibility() == View.VISIBLE){
				holder.reminder.setTag(event);

				final View reminderView = holder.reminder;
				final View parentView = convertView;
				// widen the reminder icon's touch area by 10px on each side
				convertView.post(new Runnable() {
			        public void run() {
			            // Posting the runnable delays reading the hit rect until the row has been
			            // laid out, when getHitRect returns real bounds.
			            final Rect r = new Rect();
			            reminderView.getHitRect(r);
			            r.top -= 10;
			            r.bottom += 10;
			            r.left -= 10;
			            r.right += 10;
			            parentView.setTouchDelegate(new TouchDelegate(r, reminderView));
			        }
				});

				holder.reminder.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// Anonymous users only see a toast, and the reminder state and listener
						// are left unchanged.
						if(!FunimationApplication.getApi().getUser().isAnonymous()){
							FunimationAlert tagEvent = (FunimationAlert) v.getTag();
							// Membership in the stored list decides the toggle. If absent, the
							// addition is logged to both analytics calls, the reminder is set and
							// the icon is selected. If present, the reminder is cancelled and the
							// icon deselected.
							if(!mReminders.contains(tagEvent)){
								((FunimationActivity)getContext()).getPocketShareSession().pageEvent(PocketShareSession.Bucket.ENGAGE, "Added a Reminder <"+ p.getTitle()+">");
								PwAnalyticsModule.addEvent(getContext(), getContext().getString(R.string.analytics_bucket_engage_me), "Added a Reminder <"+ p.getTitle()+">");
								
								ReminderManager.setReminder(tagEvent);
								Toast.makeText(getContext(), getContext().getString(R.string.reminder_toast_prefix) +tagEvent.startDate, Toast.LENGTH_SHORT).show();
								v.setSelected(true);
							}else{
								ReminderManager.cancelReminder(tagEvent);
								Toast.makeText(getContext(), getContext().getString(R.string.reminder_canceled_toast_prefix), Toast.LENGTH_SHORT).show();
								v.setSelected(false);
							}
							
							if(ProductAdapter.this.mListener != null)
								ProductAdapter.this.mListener.onAlertChanged(p);
						}else{
							Toast.makeText(getContext(), R.string.reminder_not_logged_in, Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		}

		convertView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Without a listener, the detail screen is started with request code 0, which
				// requires the context to be an Activity.
				if (mListener != null){
					mListener.onProductClicked(p);
				} else {
					Intent i = new Intent(getContext(), ProductDetailActivity.class);
					i.putExtra("nid", p.getNID());
					i.putExtra("title", p.getTitle());
					i.putExtra("meta", p.getJSON().toString());
					((Activity) getContext()).startActivityForResult(i, 0);
				}
			}
		});

		return convertView;
	}

	/**
	 * Returns the product count itself, without the extra row FunimationBaseAdapter would add.
	 */
	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public int getRealItemCount() {
		return mItems.size();
	}

	public static class ViewHolder {
		ImageView thumbnail;
		TextView title;
		TextView title2;
		TextView releaseDate;
		ImageView reminder;
		TextView today;
	}
}
