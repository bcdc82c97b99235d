/*
 * Provides an abstract tabbed view whose subclasses supply one page object per tab through
 * createViewForTab(), which the pager treats as a View. Titles key both the button map and the
 * page map. The adapter keeps pages in insertion order and the tab strip keeps buttons in the same
 * order, so a button's child index is its page position. Clicks move the pager and notify the
 * listener, and swipes update the buttons. Once a swipe to a new page settles, a one-shot layout
 * listener sets this view's height from that page's content.
 */
package com.dorvofen.funimation.android.views.exp;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.dorvofen.funimation.android.free.R;
import com.dorvofen.libs.util.helpers.Log;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This view is a Tabbed view that resizes its height to fit the 
 * selected tab's view.
 *
 * @param <T> type of the page view created for each tab
 */

public abstract class AbsExpandingTabbedView<T> extends LinearLayout implements View.OnClickListener {
	public static final String TAG = "AbsTabbedView";

	public interface TabbedViewTabChangedListener {
		public void onTabChanged( int tabPosition );
	}

	/**
	 * Keyed by title: a repeated title overwrites these entries, while the earlier button and page
	 * remain in the strip and the adapter.
	 */
	private HashMap<String, ToggleButton> mTabs = new HashMap<String, ToggleButton>(); 
	private HashMap<String, T> mGroups = new HashMap<String, T>();
	private ViewPager mPager;
	private TabbedViewTabChangedListener mListener;
	private LinearLayout mTabLinearLayout;
	private AbsTabbedViewPagerAdapter<T> mPagerAdapter;
	private static final String STATE_INSTANCE = "instanceState";
	private static final String STATE_SELECTED_TAB = "selectedTab";
	protected int mSelectedTab = 0;
	/**
	 * Set by onPageSelected and cleared once the idle scroll state has scheduled the resize, so
	 * the height changes only after a page change and not after every drag.
	 */
	private boolean mShouldResize = false;


	public AbsExpandingTabbedView(Context context) {
		super(context);
		setup();
	}


	public AbsExpandingTabbedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}


	@Override
	protected Parcelable onSaveInstanceState() {
		Log.d(TAG, "onSaveInstanceState");
		Bundle bundle = new Bundle();
		// Wraps the superclass state together with the selected index, which
		// onRestoreInstanceState() unwraps.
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
			// The tab buttons follow through onPageSelected only when the page actually changes.
			mPager.setCurrentItem(mSelectedTab);
			return;
		}
		super.onRestoreInstanceState(state);
	}


	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
	}


	private void setup()
	{
		this.setOrientation(VERTICAL);
		Log.d(TAG, "setup");

		mTabLinearLayout = new LinearLayout(getContext());
		// Padding is 1 px per side, not converted from dp.
		mTabLinearLayout.setPadding(1, 1, 1, 1);

		// The strip is 35 dp tall, for example 70 px at density 2.
		LayoutParams lpTabLayout = new LayoutParams(
				LayoutParams.FILL_PARENT, 
				(int)getDPAsPx(35));

		mPager = new ViewPager(getContext());

		LayoutParams lpPager = new LayoutParams(
				LayoutParams.FILL_PARENT, 
				LayoutParams.FILL_PARENT);
		lpPager.topMargin = (int) getDPAsPx(1);

		// The adapter exists from setup() onward, so addTab() needs no activity or fragment
		// manager.
		mPagerAdapter = new AbsTabbedViewPagerAdapter<T>();
		mPager.setAdapter(mPagerAdapter);

		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageSelected(int newPage) {
				mSelectedTab = newPage;
				setSelectedTab(mSelectedTab);
				mShouldResize = true;
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (state == ViewPager.SCROLL_STATE_IDLE && mShouldResize) {

					/**
					 * Once scrolling to a newly selected page has finished, wait for the next layout
					 * of that page's view and then set this view's height to the pager's top plus
					 * the bottom of the page's last child.
					 */ 
					Log.d(TAG, "Resizing TabbedView to match height of ViewPager child " + mSelectedTab);
					// The page object is cast to View, so T must be a View subclass.
					final View v = (View) mPagerAdapter.getItem(mSelectedTab);
					if (v != null) {
						Log.d (TAG, "view height: " + v.getMeasuredHeight());
						// The listener removes itself first so it runs for one layout pass only;
						// pages that are not ViewGroups leave the height unchanged.
						v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								v.getViewTreeObserver().removeGlobalOnLayoutListener(this);
								Log.d(TAG, "onGlobalLayout");
								if (v instanceof ViewGroup ) {
									Log.d(TAG, "setLayoutParams");
									// For example, a pager top of 36 px and a last-child bottom of
									// 400 px give a height of 436 px. The new params replace any
									// weight or margins the parent had set.
									View element = ((ViewGroup)v).getChildAt(((ViewGroup)v).getChildCount() - 1);
									// The height becomes the pager's top plus the bottom of the
									// page's last child, in that page's coordinates.
									setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, mPager.getTop() + element.getBottom()));
								}
							}
						});
					}
					// Cleared right after scheduling, so later idle states do nothing until
					// another page is selected.
					mShouldResize = false;
				}
			}
		});

		this.addView(mTabLinearLayout, lpTabLayout);
		this.addView(mPager, lpPager);
	}


	public void addTab(String title) {
		ToggleButton togButton = new ToggleButton(getContext());
		togButton.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.tabbedlistview_tabs));
		togButton.setTextColor(getContext().getResources().getColorStateList(R.color.tab_text_color));

		togButton.setTextOff(title);
		togButton.setTextOn(title);
		togButton.setText(title);

		// Text size is fixed at 18 sp in bold, and the background and colors come from fixed
		// resources.
		togButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		togButton.setTypeface(null, Typeface.BOLD);

		// The id is only the count at add time. onClick() uses the child index instead, which
		// stays correct after removeTab() shifts the buttons.
		togButton.setId(mTabs.size());
		if ( mTabs.size() == 0)
			togButton.setChecked(true);

		togButton.setOnClickListener(this);

		LayoutParams lpTabButton = new LayoutParams(
				LayoutParams.WRAP_CONTENT, 
				LayoutParams.FILL_PARENT);
		lpTabButton.weight = 1;
		if ( mTabs.size() > 0)
			lpTabButton.leftMargin = (int) getDPAsPx(1);

		mTabs.put(title, togButton);
		mTabLinearLayout.addView(togButton, lpTabButton);

		// The subclass builds the page, which is stored under the title and appended to the
		// adapter at the same position as the button.
		T v = createViewForTab();
		mGroups.put(title, v);
		mPagerAdapter.addPageViewGroup(v);
		mPagerAdapter.notifyDataSetChanged();
	}


	public void removeTab(String title) {
		if (mTabs.containsKey(title)) {
			// The button and the page are removed by identity, so the remaining positions shift
			// down together; mSelectedTab is not changed here.
			ToggleButton tmpTogButton = mTabs.remove(title);
			mTabLinearLayout.removeView(tmpTogButton);
			mPagerAdapter.removePageViewGroup(mGroups.remove(title));
			mPagerAdapter.notifyDataSetChanged();
			mTabLinearLayout.requestLayout();
		}
	}


	public void removeAllTabs() {
		// The adapter list is emptied before notifying, so getItemPosition reports every old page
		// as POSITION_NONE and the pager removes them.
		mPagerAdapter.clear();
		mTabs.clear();
		mGroups.clear();
		mTabLinearLayout.removeAllViews();
		mPagerAdapter.notifyDataSetChanged();
		mTabLinearLayout.requestLayout();
	}


	@Deprecated
	public T getViewForTab(int index) {
		return mPagerAdapter.getItem(index);
	}


	public T getViewForTab(String title) {
		return mGroups.get(title);
	}


	public boolean hasViewForTab(String title) {
		return mGroups.get(title) != null;
	}


	public int getSelectedTabPosition() {
		return mSelectedTab;
	}


	/**
	 * Only updates the buttons. Unlike onClick(), it does not notify the listener, so swipes are
	 * not reported.
	 */
	public void setSelectedTab( int index )
	{
		Log.d(TAG, "setSelectedTab: " + index);

		for( int x=0; x < mTabLinearLayout.getChildCount(); ++x ){
			Log.d(TAG, "set checked " + x);
			((ToggleButton) mTabLinearLayout.getChildAt( x )).setChecked( x == index );
		}
	}


	@Override
	public void onClick(View v) {
		// The position comes from the button's place in the strip, which matches the page order in
		// the adapter.
		int position = mTabLinearLayout.indexOfChild( v );
		mPager.setCurrentItem( position );
		this.setSelectedTab( position );
		if (mListener != null)
			mListener.onTabChanged( position );
	}


	public void setListener( TabbedViewTabChangedListener l )
	{
		this.mListener = l;
	}


	private float getDPAsPx( float dp )
	{
		// Converts with the display density; for example, 1 dp is 2 px at density 2.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}


	protected abstract T createViewForTab();

	/**
	 * Keeps pages in a list that supplies the positions for getCount(), getItem() and
	 * getItemPosition().
	 */
	public class AbsTabbedViewPagerAdapter<V> extends PagerAdapter {

		private ArrayList<V> mItems;

		public AbsTabbedViewPagerAdapter() {
			mItems = new ArrayList<V>();
		}

		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView((View) view);
		}

		public void clear() {
			mItems.clear();
		}

		@Override
		public void finishUpdate(View view) {

		}

		public void addPageViewGroup(V group) {
			mItems.add(group);
		}

		public void removePageViewGroup(V group) {
			mItems.remove(group);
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

		public V getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public Object instantiateItem(View collection, int position) {
			((ViewPager) collection).addView((View) mItems.get(position), 0); 
			// Returns the page itself as the key, so isViewFromObject() matches by identity.
			return mItems.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == (View) object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}

	}

}
