/*
 * Builds a vertical layout with a row of toggle buttons above a view pager, one page per button.
 * addTab creates the button and asks the subclass for the page, appending both in the same order,
 * so strip index, tab info index and pager position match. Clicking a button moves the pager, and
 * swiping the pager rechecks the buttons; both paths end in setSelectedTab, which tells the
 * registered listener. The selected index survives state save and restore.
 */
package com.dorvofen.funimation.android.views;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.dorvofen.funimation.android.free.R;
import com.dorvofen.libs.util.helpers.Log;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Tab strip of toggle buttons above a pager. Each tab's page is built by the subclass. A button's
 * index in the strip is used as its pager position.
 */
public abstract class AbsTabbedView<T> extends LinearLayout implements View.OnClickListener {

    public static final String TAG = "AbsTabbedView";

    private LinearLayout mTabLinearLayout;

    private UninterceptableViewPager mPager;
    private AbsTabbedViewPagerAdapter<T> mPagerAdapter;

    /**
     * Buttons keyed by exact title; a second tab with the same title replaces the earlier entry
     * here, while both buttons stay in the strip.
     */
    private HashMap<String, ToggleButton> mTabs = new HashMap<String, ToggleButton>();
    /**
     * Tab info in the order tabs were added, kept aligned with the strip because add and remove
     * change both.
     */
    private ArrayList<TabInfo> mGroups = new ArrayList<TabInfo>();

    /**
     * Updated by page changes and restored state; a button click reaches it only through the
     * pager's page change callback.
     */
    protected int mSelectedTab = 0;

    private TabbedViewTabChangedListener mListener;

    // Simple class to hold some tab information
    public class TabInfo {
        /**
         * The page object given to the adapter, which casts it to View, so T must be a View type.
         */
        T view;
        String name = "";
        int position = 0;
    }

    private static final String STATE_SELECTED_TAB = "selectedTab";
    private static final String STATE_INSTANCE = "instanceState";

    @Override
    protected Parcelable onSaveInstanceState() {
        Log.d(TAG, "onSaveInstanceState");
        Bundle bundle = new Bundle();
        // The parent's state is nested under its own key so the selected tab can travel alongside
        // it.
        bundle.putParcelable(STATE_INSTANCE, super.onSaveInstanceState());
        bundle.putInt(STATE_SELECTED_TAB, mSelectedTab);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        Log.d(TAG, "onRestoreInstanceState");
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            mSelectedTab = bundle.getInt(STATE_SELECTED_TAB);
            super.onRestoreInstanceState(bundle.getParcelable(STATE_INSTANCE));
            // When this differs from the current page, the page change callback also rechecks the
            // matching button.
            mPager.setCurrentItem(mSelectedTab);
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    public AbsTabbedView(Context context) {
        super(context);
        setup();
    }

    /**
     * This constructor does not build the tab strip and pager; setup runs when setLayoutParams is
     * first called.
     */
    public AbsTabbedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Once the pager intercepts a touch, keep the parent from taking it over
    public class UninterceptableViewPager extends ViewPager {

        public UninterceptableViewPager(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public UninterceptableViewPager(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            boolean ret = super.onInterceptTouchEvent(ev);
            if (ret) {
                // Once a drag is claimed, ancestors stop intercepting for the rest of the gesture,
                // so a scrolling parent cannot take over a horizontal swipe midway.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            return ret;
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // The null check makes setup run only once, whichever constructor was used.
        if (mPager == null) {
            setup();
        }
    }

    private void setup() {
        setOrientation(LinearLayout.VERTICAL);

        mTabLinearLayout = new LinearLayout(getContext());
        mTabLinearLayout.setPadding(1, 1, 1, 1);
        // A 35 dp strip; on a screen with density 2.0 that is 70 px.
        LayoutParams tabsParam = new LayoutParams(LayoutParams.FILL_PARENT,
                (int) getDPAsPx(35));

        mPager = new UninterceptableViewPager(getContext());
        LayoutParams pagerParams = new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        pagerParams.topMargin = (int) getDPAsPx(1);

        mPagerAdapter = new AbsTabbedViewPagerAdapter<T>();
        mPager.setAdapter(mPagerAdapter);

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int newPage) {
                // Swipes and programmatic page changes land here, keeping the stored index and the
                // checked button in step with the pager.
                mSelectedTab = newPage;
                setSelectedTab(mSelectedTab);
            }
        });

        addView(mTabLinearLayout, tabsParam);
        addView(mPager, pagerParams);
    }

    public class AbsTabbedViewPagerAdapter<V> extends PagerAdapter {

        private ArrayList<V> mItems = new ArrayList<V>();

        public void clear() {
            mItems.clear();
        }

        public void addPageViewGroup(V view) {
            mItems.add(view);
        }

        public void removePageViewGroup(V view) {
            mItems.remove(view);
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Removed pages leave the pager; the others move to their index in mItems.
            int position = mItems.indexOf(object);
            return position < 0 ? POSITION_NONE : position;
        }

        @Override
        public Object instantiateItem(View collection, int position) {
            ((ViewPager) collection).addView(((View) mItems.get(position)), 0);
            return mItems.get(position);
        }

        @Override
        public void destroyItem(View collection, int position, Object view) {
            ((ViewPager) collection).removeView((View) view);
        }

        @Override
        public void finishUpdate(View view) {

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((View) object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View collection) {

        }

    }

    // Add a tab with the given name
    public void addTab(String tabTitle) {

        ToggleButton togButton = new ToggleButton(getContext());
        togButton.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.tabbedlistview_tabs));
        togButton.setTextColor(getContext().getResources().getColorStateList(R.color.tab_text_color));

        togButton.setTextOff(tabTitle);
        togButton.setTextOn(tabTitle);
        togButton.setText(tabTitle);
        // Font is 18sp
        togButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        togButton.setTypeface(null, Typeface.BOLD);
        // The id is the tab's index when added. removeTab does not change the ids of other
        // buttons, so onClick uses the button's index in the strip as the pager position.
        togButton.setId(mTabs.size());
        if (mTabs.size() == 0)
            togButton.setChecked(true);

        togButton.setOnClickListener(this);

        LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.FILL_PARENT);

        tabParams.weight = 1.0f;

        // The 1 dp left margin separates each tab from the previous one; the first tab has none.
        if (mTabs.size() > 0) {
            tabParams.leftMargin = (int) getDPAsPx(1);
        }

        mTabs.put(tabTitle, togButton);

        mTabLinearLayout.addView(togButton, tabParams);

        // The subclass builds a new page for every tab; hasViewForTab later treats a null page as
        // no tab.
        T view = createViewForTab();
        TabInfo tab = new TabInfo();
        tab.view = view;
        tab.name = tabTitle;
        tab.position = mTabs.size();

        mGroups.add(tab);
        mPagerAdapter.addPageViewGroup(view);
        mPagerAdapter.notifyDataSetChanged();
    }

    // Remove a single tab from this object
    public void removeTab(String tabName) {
        // The map lookup uses the exact title, while getTabInfoForTab ignores case, so the page
        // removed is the first whose name matches ignoring case.
        if (mTabs.containsKey(tabName)) {
            ToggleButton removedTabToggleButton = mTabs.remove(tabName);
            mTabLinearLayout.removeView(removedTabToggleButton);

            TabInfo tab = getTabInfoForTab(tabName);
            if (tab != null) {
                // Removing from the adapter before notifying makes getItemPosition return
                // POSITION_NONE for this page, so the pager drops it and shifts later pages down.
                mPagerAdapter.removePageViewGroup(tab.view);
                mGroups.remove(tab);
            }
            mPagerAdapter.notifyDataSetChanged();
            mTabLinearLayout.requestLayout();
        }
    }

    // Remove all of the tabs from this object
    public void removeAllTabs() {
        // After this clear, every page reports POSITION_NONE on the notification below, so the
        // pager removes them all.
        mPagerAdapter.clear();
        mTabs.clear();
        mGroups.clear();
        mTabLinearLayout.removeAllViews();
        mPagerAdapter.notifyDataSetChanged();
        mTabLinearLayout.requestLayout();
    }

    // Subclass should implement the creation of a view for the given tab
    protected abstract T createViewForTab();

    // Fetch the view associated with the given tab index
    public T getViewForTab(int tab) {
        // The index is the position in add order after removals; an out-of-range index throws
        // IndexOutOfBoundsException.
        return mGroups.get(tab).view;
    }

    private TabInfo getTabInfoForTab(String tabName) {
        // Linear scan; the first name equal ignoring case wins, and null is returned when none
        // matches.
        for (TabInfo info : mGroups) {
            if (info.name.equalsIgnoreCase(tabName)) {
                return info;
            }
        }
        return null;
    }

    // Fetch the view associated with the given tab name
    public T getViewForTab(String tabName) {
        TabInfo tab = getTabInfoForTab(tabName);
        if (tab != null) {
            return tab.view;
        } else {
            return null;
        }
    }

    // Fetch the name associated with the given tab
    public String getNameForTab(int tab) {
        return mGroups.get(tab).name;
    }

    // Returns true if the tab already exists in the view
    public boolean hasViewForTab(String tabName) {
        return getViewForTab(tabName) != null;
    }

    // Get the currently selected tab
    public int getSelectedTabPosition() {
        return mSelectedTab;
    }

    // Set the current tab with the given index
    public void setSelectedTab(int position) {
        // Checks only the button at position and unchecks the rest; a position outside the strip
        // leaves all unchecked. The listener is called every time, even when the tab did not
        // change.
        for (int i = 0; i < mTabLinearLayout.getChildCount(); i++) {
            ((ToggleButton)mTabLinearLayout.getChildAt(i)).setChecked(i == position);
        }
        if (mListener != null) {
            mListener.onTabChanged(position);
        }
    }

    @Override
    public void onClick(View v) {
        // A ToggleButton flips itself when clicked; setSelectedTab below rechecks it, so clicking
        // the current tab leaves it checked.
        int position = mTabLinearLayout.indexOfChild(v);
        // When the page changes, this also fires onPageSelected, which updates mSelectedTab.
        mPager.setCurrentItem(position);
        setSelectedTab(position);
    }

    private float getDPAsPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    public interface TabbedViewTabChangedListener {
        public void onTabChanged(int position);
    }

    public void setListener(TabbedViewTabChangedListener l) {
        mListener = l;
    }

}
