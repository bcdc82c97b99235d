/*
 * Lists the user's saved reminders from ReminderManager inside the settings screen, or a
 * NoAlertsAdapter placeholder when there are none. Each row parses its alert's meta JSON to fill
 * the thumbnail and text, using the coming-soon layout for type 0 and the product layout
 * otherwise. Tapping a row's alarm icon reaches onRemindersChanged, which shows a
 * ReminderDialogFragment for that alert. When the dialog reports a delete, the list is rebuilt
 * from ReminderManager and a "Remove Alert" event is logged.
 */
package com.dorvofen.funimation.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvofen.analytics.PwAnalyticsModule;
import com.dorvofen.funimation.android.FunimationApplication;
import com.dorvofen.funimation.android.adapters.FunimationBaseAdapter;
import com.dorvofen.funimation.android.adapters.NoAlertsAdapter;
import com.dorvofen.funimation.android.free.R;
import com.dorvofen.funimation.android.interfaces.ReminderChangeListener;
import com.dorvofen.funimation.android.util.ThumbImageCacheCallback;
import com.dorvofen.funimation.android.util.alarms.FunimationAlert;
import com.dorvofen.funimation.android.util.alarms.ReminderManager;
import com.dorvofen.libs.util.helpers.Log;
import com.dorvofen.pocketshare.PocketShareSession;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsMyAlertsFragment extends FunimationListFragment implements ReminderDialogFragment.ReminderDialogListener, ReminderChangeListener {
	private MyAlertsAdapter mAdapter;
	private static final String TAG_REMINDER_DIALOG = "reminderDialog";

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setupAdapter();
		// The fragment instance is kept across configuration changes.
		setRetainInstance(true);
	}

	/**
	 * Called on creation and after each delete, so the list always mirrors the current
	 * ReminderManager contents.
	 */
	protected void setupAdapter(){
		List<FunimationAlert> alerts = ReminderManager.getReminders();
		// An empty list switches to the placeholder adapter, so a removed last alert leaves the
		// "no alerts" view.
		if(alerts.size() > 0){
			mAdapter = new MyAlertsAdapter(getActivity(), alerts, this);
			setListAdapter(mAdapter);
			getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		}else{
			setListAdapter(new NoAlertsAdapter());
		}
	}

	public class MyAlertsAdapter extends FunimationBaseAdapter{
		protected static final String TAG = "MyAlertsAdapter";
		private List<FunimationAlert> mItems;
		private ReminderChangeListener mListener;
		/**
		 * The listener is the enclosing fragment, which receives each icon tap.
		 */
		public MyAlertsAdapter(Context context, List<FunimationAlert> objects, ReminderChangeListener listener){
			super(context);
			disableBottomPadding();
			setData(objects);
			mListener = listener;
		}

		@Override
		public View buildView(int position, View convertView, ViewGroup parent) {
			return null;
		}

		@Override
		public int getRealItemCount() {
			return mItems.size();
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Positions at or past the alert count report -1; otherwise the alert's type field
			// picks the layout, with type 0 meaning coming-soon.
			int viewType;
			if(position >= mItems.size())
				viewType = -1;
			else{
				FunimationAlert alert = getItem(position);
				viewType = alert.type;
			}
			return viewType;
		}

		private boolean mShouldShowRemove = false;

		public void setData(List<FunimationAlert> objects){
			mItems = objects;
		}

		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public FunimationAlert getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public void toggleRemove(){
			mShouldShowRemove = !mShouldShowRemove;
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final FunimationAlert event = getItem(position);
			int type = getItemViewType(position);
			// A recycled view is reused as given, and a new one is inflated only when none is
			// passed in, choosing its layout from the view type.
			if(convertView == null){

				if(type == 0){
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_streaming_coming_soon, parent, false);
				}else{
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_product, parent, false);
				}
			}

			//Grab common views
			ImageView thumbnail = (ImageView)convertView.findViewById(R.id.imageViewThumb);
			ImageView reminder = (ImageView)convertView.findViewById(R.id.imageViewAlarm);
			try {
				// A JSONException here is logged and skips the text and thumbnail setup, but the
				// alarm icon below is still wired.
				JSONObject meta = new JSONObject(event.meta);
				Log.d(TAG, meta.toString());
				// The thumbnail comes from "jacket small", falling back to "show_thumbnail" when
				// that key is missing or empty.
				String thumbnailURL = meta.optString("jacket small","");
				if("".equals(thumbnailURL)){
					thumbnailURL = meta.optString("show_thumbnail");
				}
				// The tag holds the URL last requested for this ImageView; when it is unset or not
				// this same URL object, the placeholder is shown and a new load is started.
				if(thumbnail.getTag() == null || (thumbnail.getTag() != null && thumbnail.getTag() != thumbnailURL)){
					thumbnail.setTag(thumbnailURL);
					thumbnail.setImageResource(R.drawable.default_episode);
					getImageCache().loadImage(thumbnailURL, new ThumbImageCacheCallback(thumbnail), getContext());
				}

				//Handle two different views
				if(type == 0){

					//Grab pertinent views
					TextView title = (TextView)convertView.findViewById(R.id.textViewTitle);
					TextView videoInfo = (TextView)convertView.findViewById(R.id.textViewInfo);

					title.setText(meta.optString("title",""));
					videoInfo.setText(event.getDisplayDate());
				}else{

					//Grab pertinent views
					TextView title = (TextView)convertView.findViewById(R.id.textViewTitle);
					TextView showName = (TextView)convertView.findViewById(R.id.textViewShowName);
					TextView releaseDate = (TextView)convertView.findViewById(R.id.textViewReleaseDate);
					ImageView productArrow = (ImageView)convertView.findViewById(R.id.imageViewProductArrow);

					//Handle product views
					productArrow.setVisibility(View.GONE);
					title.setText(meta.optString("title",""));
					showName.setText(meta.optString("show title",""));
					// Product rows show the alert's start date and keep the alarm icon visible.
					releaseDate.setText(event.getStartDate().toString());
					reminder.setVisibility(View.VISIBLE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			//Set the reminder status
			reminder.setSelected(true);
			reminder.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// The tap is forwarded to the fragment's onRemindersChanged, which opens the
					// reminder dialog.
					mListener.onRemindersChanged(event);
				}
			});

			return convertView;
		}

		/**
		 * Does the same as onRemindersChanged, but from inside the adapter, using the outer
		 * fragment's manager and listener.
		 */
		protected void showReminderDialog(FunimationAlert event) {

			// DialogFragment.show() will take care of adding the fragment
			// in a transaction.  We also want to remove any currently showing
			// dialog, so make our own transaction and take care of that here.
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			Fragment prev = getFragmentManager().findFragmentByTag(TAG_REMINDER_DIALOG);
			if (prev != null) {
				ft.remove(prev);
			}
			ft.addToBackStack(null);

			// Create and show the dialog.
			Bundle args = new Bundle();
			args.putParcelable("reminder", event);
			ReminderDialogFragment newFragment = new ReminderDialogFragment();
			newFragment.setListener(SettingsMyAlertsFragment.this);
			newFragment.setArguments(args);
			newFragment.show(ft, TAG_REMINDER_DIALOG);
		}
	}

	/**
	 * Any dialog already under the reminder tag is removed in the same transaction. The
	 * transaction goes on the back stack, so Back undoes it. The alert travels in the arguments
	 * under "reminder".
	 */
	@Override
	public void onRemindersChanged(FunimationAlert event) {

		// DialogFragment.show() will take care of adding the fragment
		// in a transaction.  We also want to remove any currently showing
		// dialog, so make our own transaction and take care of that here.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag(TAG_REMINDER_DIALOG);
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);

		// Create and show the dialog.
		Bundle args = new Bundle();
		args.putParcelable("reminder", event);
		ReminderDialogFragment newFragment = new ReminderDialogFragment();
		newFragment.setListener(this);
		newFragment.setArguments(args);
		newFragment.show(ft, TAG_REMINDER_DIALOG);
	}

	/**
	 * Called by the dialog after a delete; rebuilding the adapter drops the removed alert, and the
	 * event is logged through the application-level session.
	 */
	@Override
	public void onDeleteClicked() {
		//Update the adapter
		setupAdapter();
		//Analytics
		((FunimationApplication)getActivity().getApplication()).getPocketShareSession().pageEvent(PocketShareSession.Bucket.ENGAGE, "Remove Alert");
		PwAnalyticsModule.addEvent(getActivity(), getString(R.string.analytics_bucket_engage_me), "Remove Alert");
	}
}
