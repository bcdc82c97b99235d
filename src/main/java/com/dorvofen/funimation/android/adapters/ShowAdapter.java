/*
 * Binds a list of shows to rows that each show a title and a banner image, and opens or reports
 * the show a row stands for when the row is tapped. setData keeps the list and, when the adapter
 * is sorted, builds a first-letter index that getSections and getPositionForSection read for fast
 * scrolling. buildView draws the banner from the shared image cache, or starts a load while the
 * list is idle. ShowImageCacheCallback applies a loaded image only if the row still shows that
 * URL. setSelected records the tapped row so tablet shading darkens every other row.
 */
package com.dorvofen.funimation.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dorvofen.funimation.android.activity.ShowActivity;
import com.dorvofen.funimation.android.activity.ShowsActivity;
import com.dorvofen.funimation.android.free.R;
import com.dorvofen.funimation.android.models.Show;
import com.dorvofen.funimation.android.util.LoadingListScrollCallback;
import com.dorvofen.funimation.android.views.BannerimageView;
import com.dorvofen.libs.cache.PhunImageCache;
import com.dorvofen.libs.util.helpers.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Adapter to show show list info
 *
 */
public class ShowAdapter extends FunimationBaseAdapter implements SectionIndexer {

    /**
     * Set through setListener; when set, a row tap goes to this listener instead of starting an
     * activity.
     */
    public static interface ShowListClickedListener {
        public void onShowClicked(Show show);
    }

    public ShowAdapter(Context context, List<Show> objects, boolean isSorted, boolean isTablet, LoadingListScrollCallback callback) {
        this(context, objects, isSorted, isTablet, callback, false);
    }

    /**
     * Field initializers such as mShouldApplyTabletShading = true run after super(context) and
     * before this body, so the values assigned here override those defaults. mIsSorted must be
     * assigned before setData, because setData builds the section index only when it is true.
     */
    public ShowAdapter(Context context, List<Show> objects, boolean isSorted, boolean isTablet, LoadingListScrollCallback callback, boolean shouldShade) {
        super(context);
        mContext = context;
        mPIC = PhunImageCache.getSingleton();
        mIsSorted = isSorted;
        mScrollingCallback = callback;
        mIsTablet = isTablet;
        mShouldApplyTabletShading = shouldShade;

        setData(objects);
    }

    protected static final String TAG = "ShowAdapter";
    private Context mContext;
    private List<Show> mItems;
    private boolean mIsSorted;
    private boolean mIsStreamingList = false;

    private PhunImageCache mPIC;
    private String[] sections;
    private LoadingListScrollCallback mScrollingCallback;
    private HashMap<String, Integer> alphaIndexer;
    private ShowListClickedListener mListener;
    private boolean mIsTablet = false;
    /**
     * -1 means no row is selected, so on a tablet with shading every row starts darkened.
     */
    private int mSelectedShow = -1;
    private boolean mShouldApplyTabletShading = true;

    public void shouldShadeUnselectedShows(boolean toggle) {
        mShouldApplyTabletShading = toggle;
    }

    public void setIsStreaming() {
        mIsStreamingList = true;
    }

    public void setListener(ShowListClickedListener listener){
        mListener = listener;
    }


    /**
     * method to add items, skipping duplicates
     *
     * @param objects
     * @return true if there were no duplicates
     */
    public boolean addItems(List<Show> objects) {

        // Each incoming show is checked against the list as it grows, so a show that appears twice
        // in objects is added once and also makes the result false. The section index is built
        // only in setData, so shows added here are not counted in it.
        boolean noDupes = true;
        for (Show t : objects) {
            if (!mItems.contains(t)) {
                mItems.add(t);
            } else {
                noDupes = false;
                Log.d(TAG, "not adding item because it is dupe of item already in adapter.");
            }
        }

        return noDupes;
    }

    public void setData(List<Show> objects) {
        mItems = objects;

        // Example: titles "Air", "Akira", "Bleach" at positions 0 to 2 map A to 0 and B to 2, and
        // sections become ["A", "B"]. Only the first position of each letter is kept, so this
        // assumes the list is already in title order. Letters are compared by case, so "a" and "A"
        // are separate sections. Titles of length zero are skipped.
        if (mIsSorted) {
            alphaIndexer = new HashMap<String, Integer>();
            int size = mItems.size();
            for (int i = 0; i < size; i++) {
                Show show = getItem(i);
                if (show.getTitle().length() > 0) {
                    String letter = show.getTitle().substring(0, 1);
                    if (!alphaIndexer.containsKey(letter)) {
                        alphaIndexer.put(letter, i);
                    }
                }
            }

            Set<String> sectionLetters = alphaIndexer.keySet();
            Iterator<String> iterator = sectionLetters.iterator();
            ArrayList<String> sectionList = new ArrayList<String>();
            while (iterator.hasNext()) {
                String key = iterator.next();
                sectionList.add(key);
            }
            // String order puts upper-case letters before lower-case ones, and this order is the
            // order of the sections array.
            Collections.sort(sectionList);
            sections = new String[sectionList.size()];
            sectionList.toArray(sections);
        }
    }

    /**
     * Looks up the first position stored for the section's letter. With the example above, section
     * 1 gives "B", which gives 2. When the adapter is not sorted it returns 0, and sections is
     * never built.
     */
    @Override
    public int getPositionForSection(int section) {
        int pos = 0;
        if (mIsSorted) {
            String letter = sections[section];

            pos = alphaIndexer.get(letter).intValue();
        }
        return pos;
    }

    @Override
    public int getSectionForPosition(int position) {
        Log.d(TAG, "getSectionForPosition " + position);
        return 0;
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    @Override
    public Show getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public View buildView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A recycled view without a tag is inflated again, so every reused row carries its
        // ViewHolder.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_show, parent, false);

            holder = new ViewHolder();

            holder.title = (TextView) convertView.findViewById(R.id.textViewShowName);

            View v = convertView.findViewById(R.id.imageViewShowBanner);
            if (v instanceof BannerimageView) {
                holder.bannerImage = (BannerimageView) convertView.findViewById(R.id.imageViewShowBanner);
            } else {
                holder.bannerImage = (ImageView) convertView.findViewById(R.id.imageViewShowBanner);
            }

            holder.tabletShade = (LinearLayout) convertView.findViewById(R.id.linearLayoutTabletShade);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Show show = getItem(position);
        final String bannerURL = show.getBannerURL();

        holder.title.setText(show.getTitle());

        // A cache hit is drawn at once. On a miss the default banner is shown, and a network load
        // starts only while the list is idle or overscrolled. During a fling the row keeps the
        // default until a later bind finds the list idle.
        Bitmap bitmap = mPIC.getDrawableFromCache(bannerURL, mPIC.getHash(bannerURL));
        if (bitmap != null) {
            // The tag is set here too, so a late load meant for the row's previous show is not drawn.
            holder.bannerImage.setTag(bannerURL);
            holder.bannerImage.setImageBitmap(bitmap);
        } else {
            holder.bannerImage.setTag(bannerURL);
            holder.bannerImage.setImageResource(R.drawable.default_banner);
            if (mScrollingCallback != null) {
                // With no scroll callback the banner is never loaded here, and rows show the
                // default banner unless the image is already cached.
                if (mScrollingCallback.getScrollState() == AbsListView.OnScrollListener.SCROLL_STATE_IDLE || mScrollingCallback.isOverScrolled()) {
                    mPIC.loadImage(bannerURL, new ShowImageCacheCallback(holder.bannerImage), getContext());
                }
            }
        }

        // On a tablet with shading on, every row but the selected one gets a translucent black
        // filter. Clearing the filter in the other case stops a recycled row keeping the shade
        // from its earlier position.
        if (mIsTablet && position != mSelectedShow && mShouldApplyTabletShading) {
            holder.bannerImage.setColorFilter(Color.argb(86, 0, 0, 0));
        } else {
            holder.bannerImage.setColorFilter(null);
        }

        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (mListener != null) {
                    //if we should shade the item & it's selected, don't reload.
                    if(!mShouldApplyTabletShading || position != mSelectedShow) {
                        if (mShouldApplyTabletShading) {
                            setSelected(position, true);
                        }
                        mListener.onShowClicked(show);
                    }
                } else if (mIsTablet) {
                    // With no listener, a tablet opens ShowsActivity and a phone opens
                    // ShowActivity. Both get the show's nid and title. A streaming list also sets
                    // "emodes", and on a tablet it also sets the no-back-stack extra.
                    final Intent intent = new Intent(getContext(), ShowsActivity.class);
                    if (mIsStreamingList) {
                        intent.putExtra("emodes", true);
                        intent.putExtra(ShowsActivity.EXTRA_DONT_ADD_BACKSTACK, true);
                    }
                    intent.putExtra("nid", show.getNID());
                    intent.putExtra("title", show.getTitle());
                    intent.putExtra(ShowsActivity.EXTRA_FINISH_IMMEDIATELY_IF_PORTRAIT, true);
                    getContext().startActivity(intent);

                } else {
                    Intent i = new Intent(getContext(), ShowActivity.class);

                    if (mIsStreamingList) {
                        i.putExtra("emodes", true);
                    }

                    i.putExtra("nid", show.getNID());
                    i.putExtra("title", show.getTitle());

                    getContext().startActivity(i);
                }

            }
        });

        return convertView;
    }
    
    public static class ViewHolder {
        public TextView title;
        public ImageView bannerImage;
        public LinearLayout tabletShade;
    }

    /**
     * ImageCacheCallback to grab banners
     */
    public class ShowImageCacheCallback implements PhunImageCache.PhunImageCallback {

        /**
         * Held weakly so a pending load does not keep a recycled or detached view alive. If the
         * view has been collected, the result is dropped.
         */
        private WeakReference<ImageView> mView;

        public ShowImageCacheCallback(ImageView v) {
            mView = new WeakReference<ImageView>(v);
        }

        @Override
        public void onImageLoaded(Bitmap image, String url) {

            if (image != null && mView != null) {
                ImageView v = mView.get();
                if (v != null) {
                    // A row recycled for another show has a different URL in its tag, so an image
                    // for the old URL is not drawn over it. A view with no tag takes any image.
                    Object tag = v.getTag();
                    if (tag != null) {
                        if (tag.equals(url)) {
                            v.setImageBitmap(image);
                        }
                    } else {
                        v.setImageBitmap(image);
                    }
                }
            }
        }
    }

    /**
     * With forceRefresh false only the index is stored, and the shading changes on the next
     * redraw.
     */
    public void setSelected(int position, boolean forceRefresh) {
        Log.d("ShowAdapter", "Setting selected show to position " + position);
        mSelectedShow = position;

        if(forceRefresh) {
            notifyDataSetChanged();
        }
    }

    public int getSelected() {
        return mSelectedShow;
    }

    @Override
    public int getRealItemCount() {
        return mItems.size();
    }
}
