package com.dorvofen.funimation.android.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvofen.funimation.android.FunimationApplication;
import com.dorvofen.funimation.android.activity.FunimationActivity;
import com.dorvofen.funimation.android.activity.LoginActivity;
import com.dorvofen.funimation.android.activity.VideoPlayerActivity;
import com.dorvofen.funimation.android.api.FunimationAPI;
import com.dorvofen.funimation.android.free.R;
import com.dorvofen.funimation.android.models.FunimationBaseVideo;
import com.dorvofen.libs.util.helpers.Log;

import java.util.List;

import org.json.JSONException;

/**
 * CURRENTLY ONLY SUITABLE FOR FUNIMATION VIDEOS!
 *
 */
public abstract class VideoAdapter<T> extends FunimationBaseAdapter {
    // - Members -----------------------------------------------------------------------------------

    private static final String TAG = "VideoAdapter";


    // - View Holder -------------------------------------------------------------------------------

    public class ViewHolder {
        public TextView show;
        public TextView title;
        public TextView video_info_1;
        public ImageView thumbnail;
        public ImageView tag_sub;
        public ImageView tag_fav;
    }

    // - Members -----------------------------------------------------------------------------------

    private List<T> mItems;

    /**
     * Selects which HD preference playVideo consults. Any value other than VIDEO_SOURCE_SHOWS
     * falls into the default branch and is treated like VIDEO_SOURCE_VIDEOS.
     */
    public static final int VIDEO_SOURCE_SHOWS = 0;
    public static final int VIDEO_SOURCE_VIDEOS = 1;
    private int mVideoSource = VIDEO_SOURCE_VIDEOS;


    // - Basic / Constructor -----------------------------------------------------------------------

    public VideoAdapter(Context context, List<T> items) {
        super(context);
        // The caller's list is stored, not copied, so addItems appends to that same list object.
        mItems = items;
    }


    // - Interface Accessors(?) --------------------------------------------------------------------

    // Returns the number of items in the Adapter's list
    public int getRealItemCount() {
        return mItems.size();
    }

    // Gets a generic item from the list, can be cast to FunimationBaseVideo
    public T getItem(int position) {
        return mItems.get(position);
    }


    // - Adding items to the Adapter ---------------------------------------------------------------

    // Adds a List of items to the current List used by the Adapter, returns true if all items added,
    // returns false if some items were already in the adapter.
    public boolean addItems(List<T> data) {
        // Starts true and flips to false on the first duplicate. Non-duplicates are still added,
        // and an empty list returns true.
        boolean noDupes = true;
        for (T item : data) {
            // Duplicates are found with contains(), so T's equals() decides. A repeat inside data
            // itself is also skipped, because its first copy is already added. Each check is a
            // linear scan of the list.
            if (!mItems.contains(item)) {
                mItems.add(item);
            } else {
                Log.d(TAG, "not adding item because it is dupe of item already in adapter.");
                noDupes = false;
            }
        }
        return noDupes;
    }


    // - ADAPTER building and getting view stuffs --------------------------------------------------

    // Runs through creating a view for items
    public View buildView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only build a new view if the given one is null OR if the
        // view is missing the 'tag' - we use the tag to save our
        // view holder to save re-findviewbyid calls.
        if (convertView == null || (convertView != null && convertView.getTag() == null)) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.item_video, parent, false);

            holder = new ViewHolder();
            holder.show = (TextView) convertView.findViewById(R.id.textViewShow);
            holder.title = (TextView) convertView.findViewById(R.id.textViewVideoTitle);
            holder.video_info_1 = (TextView) convertView.findViewById(R.id.textViewVideoInfo1);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.imageViewThumb);
            holder.tag_sub = (ImageView) convertView.findViewById(R.id.imageViewTagSub);
            holder.tag_fav = (ImageView) convertView.findViewById(R.id.imageViewTagFav);

            // Fonts are set only when the view is inflated. Recycled views keep them.
            holder.show.setTypeface(getTitleFont(), Typeface.BOLD);
            holder.title.setTypeface(getContentFont(), Typeface.NORMAL);
            holder.video_info_1.setTypeface(getContentFont(), Typeface.NORMAL);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }// ends if

        // As long as our holder is not null, fill in the tags.
        if (holder != null) {
            // Only the SUB and FAV tags are filled here. T must be a FunimationBaseVideo subtype
            // or this cast throws.
            FunimationBaseVideo videoItem = (FunimationBaseVideo) getItem(position);

            // Populate Tags like SUB and FAV
            if (holder.tag_fav != null) {
                int videoNID = videoItem.getNID();
                // Visibility is set in both branches because a recycled view may still show the
                // previous item's tag.
                if (FunimationApplication.getApi().isFavoriteVideo(videoNID)) {
                    holder.tag_fav.setVisibility(View.VISIBLE);
                } else {
                    holder.tag_fav.setVisibility(View.GONE);
                }
            }
            if (holder.tag_sub != null) {
                if (videoItem.isSubbed()) {
                    holder.tag_sub.setVisibility(View.VISIBLE);
                } else {
                    holder.tag_sub.setVisibility(View.GONE);
                }
            }
        }// ends if/populating holder with data

        return convertView;
    }


    // - OnClick actions and Video Helpers ---------------------------------------------------------

    protected void playVideo(FunimationBaseVideo item) {
        Intent i = new Intent(getContext(), VideoPlayerActivity.class);
        i.putExtra("nid", item.getNID());
        String ZoneId;
        if (!FunimationApplication.isPaidApp()) {
            // The adapter's context must be a FunimationActivity or these casts throw.
            if (((FunimationActivity) getContext()).isTablet()) {
                ZoneId = getContext().getResources().getString(R.string.tablet_video_zone_id_free);
            } else {
                ZoneId = getContext().getResources().getString(R.string.phone_video_zone_id_free);
            }
        } else {
            if (((FunimationActivity) getContext()).isTablet()) {
                ZoneId = getContext().getResources().getString(R.string.tablet_video_zone_id);
            } else {
                ZoneId = getContext().getResources().getString(R.string.phone_video_zone_id);
            }
        }
        i.putExtra("zone_id", ZoneId);
        i.putExtra("is_tablet", ((FunimationActivity) getContext()).isTablet());

        // Add HD flags if necessary
        boolean shouldPlayHD = false;

        // The source decides which preference can request HD. SHOWS uses the HD-shows-only
        // setting, and everything else uses the user's chosen quality.
        switch (mVideoSource) {
            case VIDEO_SOURCE_SHOWS:
                shouldPlayHD = FunimationApplication.getApi().shouldShowHDShowsOnly();
                break;

            case VIDEO_SOURCE_VIDEOS:
            default:
                if (FunimationApplication.getApi().getUserVideoQuality() == FunimationAPI.Quality.HD) {
                    shouldPlayHD = true;
                }
                break;
        }

        // HD needs all three: the user is subscribed, the video has HD, and the preference above
        // asks for it.
        if (FunimationApplication.getApi().getUser().isSubscribed() && item.hasHD() && shouldPlayHD) {
            i.putExtra("hd_playback", true);
        }

        // Pass the video's meta information into the video player activity
        try {
            // If building the JSON fails, the video_meta extra is left out and playback still goes
            // ahead.
            i.putExtra("video_meta", item.getJSON().put("fun_type", getVideoType()).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Make sure the user may watch mature content or show error
        boolean canWatchMature = checkMaturity(item);
        // There are three outcomes. An anonymous user who may not watch mature content gets a
        // cancelable login prompt. An allowed user starts the player. A signed-in user who is not
        // allowed gets a dialog that can only be dismissed with OK. The intent is built in every
        // case but launched only in the allowed case.
        if (!canWatchMature && FunimationApplication.getApi().getUser().isAnonymous()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
            builder.setMessage(R.string.mature_content_login_message)
                    .setCancelable(true)
                    .setPositiveButton(R.string.mature_content_login, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            VideoAdapter.this.getContext().startActivity(new Intent(VideoAdapter.this.getContext(), LoginActivity.class));
                        }
                    })
                    .setNegativeButton(R.string.mature_content_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            //noop
                        }
                    })
                    .setTitle(R.string.mature_content_title);
            AlertDialog alert = builder.create();
            alert.show();
        } else if (canWatchMature) {
            this.getContext().startActivity(i);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
            builder.setMessage(R.string.mature_content_message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.mature_content_okay, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            //noop
                        }
                    })
                    .setTitle(R.string.mature_content_title);
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    // Overwriteable method for child classes to return
    // a 'fun_type' for playing videos. Look at the json
    // returned from the API for the current types used.
    public abstract String getVideoType();

    /**
     * This only affects the HD decision in playVideo, so set it before any video is played.
     */
    public void setVideoSource(int source) {
        mVideoSource = source;
    }

    /**
     * Returns false only for a mature item when the user cannot watch mature content. Non-mature
     * items always return true.
     */
    protected boolean checkMaturity(FunimationBaseVideo item) {
        Log.d(TAG, item.getRatingsString());
        if (item.isMature()) {
            Log.d(TAG, "can watch: " + FunimationAPI.getInstance(getContext()).getUser().canWatchMatureContent());
            Log.d(TAG, "anonymous: " + FunimationAPI.getInstance(getContext()).getUser().isAnonymous());
            Log.d(TAG, "dob: " + FunimationAPI.getInstance(getContext()).getUser().getDob());
            if (!FunimationAPI.getInstance(getContext()).getUser().canWatchMatureContent()) {
                return false;
            }
        }
        return true;
    }

}
