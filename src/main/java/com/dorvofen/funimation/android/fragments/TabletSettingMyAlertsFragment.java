/*
 * Shows the user's saved reminders as a grid on a tablet settings screen. After the view is
 * inflated, setupAdapter reads the list from ReminderManager and installs either a per-alert
 * adapter or a single-cell placeholder. Tapping an alert's alarm icon calls onRemindersChanged on
 * this fragment, which replaces any open reminder dialog with a new one carrying that alert. When
 * the dialog reports a delete, the grid is rebuilt from ReminderManager and the removal is sent to
 * two analytics channels.
 */
package com.dorvofen.funimation.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvofen.analytics.PwAnalyticsModule;
import com.dorvofen.funimation.android.FunimationApplication;
import com.dorvofen.funimation.android.adapters.FunimationBaseAdapter;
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

public class TabletSettingMyAlertsFragment extends Fragment implements ReminderDialogFragment.ReminderDialogListener,
        ReminderChangeListener {

    /**
     * Key under which the reminder dialog is registered, so the next show can find the previous
     * dialog and remove it first.
     */
    private static final String TAG_REMINDER_DIALOG = "reminderDialog";
    private GridView mGridView;

    /**
     * mGridView is assigned in onCreateView, which runs before this, so the adapter can be built
     * here. The instance is retained across configuration changes.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupAdapter();
        setRetainInstance(true);
    }

    /**
     * Rebuilds the grid from the current reminder list on every call, so it is both the first
     * setup and the refresh after a delete. With an empty list the grid is set to one column so
     * the placeholder cell fills the width.
     */
    protected void setupAdapter() {
        List<FunimationAlert> alerts = ReminderManager.getReminders();
        if (alerts.size() > 0) {
            mGridView.setAdapter(new GridViewMyAlertsAdapter(getActivity(), alerts, this));
        } else {
            mGridView.setNumColumns(1);
            mGridView.setAdapter(new NoAlertsAdapter());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_reminders_gridview, container, false);

        mGridView = (GridView) v.findViewById(R.id.gridViewTabletMyAlerts);

        return v;
    }

    @Override
    public void onRemindersChanged(FunimationAlert event) {

        // Removing any dialog still registered under the tag before showing keeps reminder dialogs
        // from stacking, and addToBackStack makes Back undo the transaction that showed the
        // dialog.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag(TAG_REMINDER_DIALOG);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        Bundle args = new Bundle();
        // The dialog receives the alert under the "reminder" key; putParcelable needs
        // FunimationAlert to be Parcelable.
        args.putParcelable("reminder", event);
        ReminderDialogFragment newFragment = new ReminderDialogFragment();
        // Pointing the dialog's listener at this fragment routes its delete callback to
        // onDeleteClicked.
        newFragment.setListener(this);
        newFragment.setArguments(args);
        newFragment.show(ft, TAG_REMINDER_DIALOG);
    }

    @Override
    public void onDeleteClicked() {
        // Rebuilds the adapter from ReminderManager instead of removing one cell; if no alerts are
        // left, the placeholder adapter is installed.
        setupAdapter();
        ((FunimationApplication) getActivity().getApplication()).getPocketShareSession().pageEvent(PocketShareSession.Bucket.ENGAGE, "Remove Alert");
        PwAnalyticsModule.addEvent(getActivity(), getString(R.string.analytics_bucket_engage_me), "Remove Alert");
    }

    /**
     * Placeholder adapter for an empty list: exactly one cell with no item and id 0, inflated
     * fresh on each call because convertView is ignored.
     */
    public class NoAlertsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout view = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_no_alerts, parent, false);
            return view;
        }

    }

    /**
     * Grid adapter over the alert list. Each cell uses one of two layouts chosen by the alert's
     * type, is filled from the JSON in the alert's meta string, and its alarm icon reports the
     * alert to the listener.
     */
    public class GridViewMyAlertsAdapter extends FunimationBaseAdapter {
        protected static final String TAG = "MyAlertsAdapter";
        private List<FunimationAlert> mItems;
        private ReminderChangeListener mListener;

        public GridViewMyAlertsAdapter(Context context, List<FunimationAlert> objects, ReminderChangeListener listener) {
            super(context);
            disableBottomPadding();
            setData(objects);
            mListener = listener;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {

            int viewType;
            // Positions past the end of the list get -1; every other position takes the alert's
            // own type value.
            if (position >= mItems.size()) {
                viewType = -1;
            } else {
                FunimationAlert alert = getItem(position);
                viewType = alert.type;
            }
            return viewType;

        }



        public void setData(List<FunimationAlert> objects) {
            mItems = objects;
        }

        @Override
        public boolean isEnabled(int position) {
            return false; // disables the onItemClickListener in the gridview view!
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
        public int getCount() {
            return mItems.size();
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final FunimationAlert event = getItem(position);
            // getView treats type 0 as the coming-soon layout and any other type as the product
            // layout.
            int type = getItemViewType(position);

            // A recycled view is reused without re-inflating; the grid hands back views of the
            // same view type, so the layout matches.
            if (convertView == null) {
                if (type == 0)
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_streaming_coming_soon, parent, false);
                else
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_product, parent, false);
            }

            ImageView thumbnail = (ImageView) convertView.findViewById(R.id.imageViewThumb);
            ImageView reminder = (ImageView) convertView.findViewById(R.id.imageViewAlarm);

            try {
                JSONObject meta = new JSONObject(event.meta);
                Log.d(TAG, meta.toString());
                // The thumbnail URL comes from "jacket small" and falls back to "show_thumbnail"
                // when that key is missing or empty; optString without a default yields "" if both
                // are absent.
                String thumbnailURL = meta.optString("jacket small", "");
                if ("".equals(thumbnailURL)) thumbnailURL = meta.optString("show_thumbnail");


                // The ImageView's tag holds the URL last requested for it. The placeholder is
                // reset and a new load is started only when the tag is unset or holds a different
                // URL, so rebinding a cell to the same alert does not reload its image.
                if (thumbnail.getTag() == null || (thumbnail.getTag() != null && !thumbnail.getTag().equals(thumbnailURL))) {
                    thumbnail.setTag(thumbnailURL);
                    thumbnail.setImageResource(R.drawable.default_episode);
                    getImageCache().loadImage(thumbnailURL, new ThumbImageCacheCallback(thumbnail), getContext());
                }

                // Type 0 shows the title and display date. Other types also show the show title
                // and the raw start date, and make the alarm icon visible.
                if (type == 0) {
                    TextView title = (TextView) convertView.findViewById(R.id.textViewTitle);
                    TextView info = (TextView) convertView.findViewById(R.id.textViewInfo);
                    title.setText(meta.optString("title", ""));
                    info.setText(event.getDisplayDate());
                } else {
                    TextView title = (TextView) convertView.findViewById(R.id.textViewTitle);
                    TextView showName = (TextView) convertView.findViewById(R.id.textViewShowName);
                    TextView releaseDate = (TextView) convertView.findViewById(R.id.textViewReleaseDate);
                    title.setText(meta.optString("title", ""));
                    showName.setText(meta.optString("show title", ""));
                    releaseDate.setText(event.getStartDate().toString());
                    reminder.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            reminder.setSelected(true);

            // A new listener is made on each bind and captures this position's alert, so a
            // recycled cell's icon always reports the alert it currently shows.
            reminder.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mListener.onRemindersChanged(event);
                }
            });
            return convertView;
        }

        protected void showReminderDialog(FunimationAlert event) {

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
            newFragment.setListener(TabletSettingMyAlertsFragment.this);
            newFragment.setArguments(args);
            newFragment.show(ft, TAG_REMINDER_DIALOG);

        }

        @Override
        public View buildView(int position, View convertView, ViewGroup parent) {
            return null;
        }

        @Override
        public int getRealItemCount() {
            return mItems.size();
        }
    }

}
