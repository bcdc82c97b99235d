/*
 * Lists upcoming streaming titles, each with a thumbnail, episode, sub/dub and rating line, a
 * date, and either a "today" label or a reminder toggle. The constructor takes the list of
 * reminders from ReminderManager once. Each bind builds a FunimationAlert for the row and checks
 * that list to draw the toggle's selected state. Tapping the toggle sets or cancels the reminder
 * through ReminderManager, or shows a sign-in message to anonymous users. addItems appends titles
 * and skips duplicates.
 */
package com.dorvofen.funimation.android.adapters;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvofen.analytics.PwAnalyticsModule;
import com.dorvofen.funimation.android.FunimationApplication;
import com.dorvofen.funimation.android.activity.FunimationActivity;
import com.dorvofen.funimation.android.free.R;
import com.dorvofen.funimation.android.models.StreamingTitle;
import com.dorvofen.funimation.android.util.ThumbImageCacheCallback;
import com.dorvofen.funimation.android.util.alarms.FunimationAlert;
import com.dorvofen.funimation.android.util.alarms.ReminderManager;
import com.dorvofen.libs.util.helpers.Log;
import com.dorvofen.pocketshare.PocketShareSession;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Adapter to show streaming coming soon list
 *
 *
 */
public class StreamingTitleAdapter extends FunimationBaseAdapter {

	private static final String TAG = "StreamingTitleAdapter";

	public StreamingTitleAdapter(Context context, List<StreamingTitle> items) {
		super(context);
		mItems = items;
		mReminders = ReminderManager.getReminders();
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	private List<StreamingTitle> mItems;
	private List<FunimationAlert> mReminders;

	@Override
	public StreamingTitle getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public View buildView(int position, View convertView, ViewGroup parent) {



		final StreamingTitle item = getItem(position);
		ViewHolder holder;

		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_streaming_coming_soon, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.textViewTitle);
			holder.video_info_1 = (TextView) convertView.findViewById(R.id.textViewInfo);
			holder.video_info_2 = (TextView) convertView.findViewById(R.id.textViewInfo2);
			holder.thumbnail = (ImageView) convertView.findViewById(R.id.imageViewThumb);
			holder.reminder = (ImageView) convertView.findViewById(R.id.imageViewAlarm);
			holder.today = (TextView) convertView.findViewById(R.id.textViewToday);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String actualTitle = item.getTitle();
		// A non-empty detail is appended, for example "Title" and "Part 2" give "Title - Part 2".
		if (item.getDetail().length() > 0) {
			actualTitle += " - " + item.getDetail();
		}

		holder.title.setText(actualTitle);

		String subDubDivider = "";
		// Builds the middle of the info line. With both flags, episodes "12" and rating "TV-14"
		// the line reads "12 / Sub Dub / TV-14". With neither flag it reads "12 / TV-14".
		if (item.isSubbed() || item.isDubbed()) {
			subDubDivider = " / ";
			if (item.isSubbed()) {
				subDubDivider += "Sub";
			}
			if (item.isDubbed()) {
				if (item.isSubbed()) {
					subDubDivider += " ";
				}
				subDubDivider += "Dub";
			}
		}

		holder.video_info_1.setText(item.getEpisodes() + subDubDivider + " / " + item.getRating());
		holder.video_info_2.setText(item.getDate());

		final String thumbnailURL = item.getThumbnail();
		if (holder.thumbnail.getTag() == null || (holder.thumbnail.getTag() != null && holder.thumbnail.getTag() != thumbnailURL)) {
			holder.thumbnail.setTag(thumbnailURL);
			holder.thumbnail.setImageResource(R.drawable.default_episode);
			getImageCache().loadImage(thumbnailURL, new ThumbImageCacheCallback(holder.thumbnail), getContext());
		}


		// A new alert is built on every bind from the title, nid, date and local alert time. The
		// contains checks below therefore depend on FunimationAlert equality, not on object
		// identity.
		final FunimationAlert event = new FunimationAlert(item.getTitle() + " is available today!", item.getNID(), item.getDate() + " " + getContext().getString(R.string.local_alert_time), 0);
		event.meta = item.getJSON().toString();

		try {
			// The date must be in MM/dd/yy form. It counts as today when year and day of year
			// match the current default-zone calendar. If parsing fails, the reminder and today
			// views keep the visibility left from the recycled row.
			Date date = new SimpleDateFormat("MM/dd/yy", Locale.ENGLISH).parse(item.getDate());
			Calendar c = Calendar.getInstance();
			Calendar c2 = Calendar.getInstance();
			c.setTime(date);
			
			boolean sameDay;
			if (c.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR)) {
				sameDay = true;

			} else {
				sameDay = false;

			}
			if (sameDay) {
				holder.reminder.setVisibility(View.GONE);
				holder.today.setVisibility(View.VISIBLE);
			} else {
				holder.reminder.setVisibility(View.VISIBLE);
				holder.today.setVisibility(View.GONE);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (mReminders.contains(event)) {
			holder.reminder.setSelected(true);
		} else {
			holder.reminder.setSelected(false);
		}
		// The toggle is wired only when visible, so a row showing "today" gets no reminder tag,
		// touch delegate or click handler in this bind.
		if (holder.reminder.getVisibility() == View.VISIBLE) {
			holder.reminder.setTag(event);
			final View reminderView = holder.reminder;
			final View parentView = convertView;

			// Posted so the hit rectangle is read after layout. The touch area is widened by 10
			// pixels on each side, for example from 0,0 to 40,40 into -10,-10 to 50,50.
			convertView.post(new Runnable() {
				@Override
				public void run() {
					Rect r = new Rect();
					reminderView.getHitRect(r);
					r.top -= 10;
					r.bottom += 10;
					r.left -= 10;
					r.right += 10;
					parentView.setTouchDelegate(new TouchDelegate(r, reminderView));
				}
			});

			holder.reminder.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The alert is read from the view's tag, not from the captured event, and
					// mReminders is the list taken in the constructor. An added reminder is also
					// reported to both analytics services before it is scheduled.
					if (!FunimationApplication.getApi().getUser().isAnonymous()) {
						FunimationAlert tagEvent = (FunimationAlert) v.getTag();
						if (!mReminders.contains(tagEvent)) {
							
							((FunimationActivity) getContext()).getPocketShareSession().pageEvent(PocketShareSession.Bucket.ENGAGE, "Added a Reminder <" + item.getTitle() + ">");
							PwAnalyticsModule.addEvent(getContext(), getContext().getString(R.string.analytics_bucket_engage_me),
									"Added a Reminder <" + item.getTitle() + ">");
							
							ReminderManager.setReminder(tagEvent);
							Toast.makeText(getContext(), R.string.streaming_alert_set_toast, Toast.LENGTH_SHORT).show();
							v.setSelected(true);
						} else {

							ReminderManager.cancelReminder(tagEvent);
							Toast.makeText(getContext(), getContext().getString(R.string.reminder_canceled_toast_prefix), Toast.LENGTH_SHORT).show();
							v.setSelected(false);
						}
					} else {
						Toast.makeText(getContext(), R.string.reminder_not_logged_in, Toast.LENGTH_LONG).show();
					}

				}
			});
		}

		return convertView;
	}

	/**
	 * method to add items and automatically checks for duplicates
	 * 
	 * @param data
	 * @return true if there are no duplicates
	 */
	public boolean addItems(List<StreamingTitle> data) {

		// Duplicates are found through the list's contains check, so by StreamingTitle equality.
		// Within one call a repeated title is added once and makes the result false.
		boolean noDupes = true;
		for (StreamingTitle t : data) {
			if (!mItems.contains(t)) {
				Log.d(TAG, "adding " + t);
				mItems.add(t);
			} else {
				Log.d(TAG, t.getTitle() + " is a dupe");
				noDupes = false;
			}
		}

		return noDupes;
	}

	public class ViewHolder {
		public TextView title;
		public TextView video_info_1;
		public TextView video_info_2;
		public ImageView thumbnail;
		public ImageView reminder;
		public TextView today;
	}

	@Override
	public int getRealItemCount() {
		return mItems.size();
	}

}
