/*
 * Builds a vertical widget with a row of toggle-button tabs above a ViewPager whose pages are
 * fragments, each made from a class and an optional argument Bundle. setup() builds the tab strip
 * and a pager with an empty adapter. The first addTab() call then installs a fragment adapter
 * bound to the activity's support FragmentManager, and each addTab() appends one button and one
 * page entry. Button clicks and page swipes both end in setSelectedTab(), which updates the
 * buttons and tells the listener. reset() drops the fragments and rebuilds the empty widget so
 * tabs can be added again, and the selected index is kept in the saved view state.
 */
package com.dorvofen.funimation.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.dorvofen.funimation.android.free.R;
import com.dorvofen.libs.util.helpers.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TabbedListViewF extends LinearLayout implements View.OnClickListener, Parcelable {
	private static final String STATE_INSTANCE = "state";
	private static final String STATE_SELECTED_TAB = "selected_tab";

	public static final String TAG = "TabbedListViewF";

	public interface TabbedListViewTabChangedListener {
		public void onTabChanged( int tabPosition );
	}

	private ArrayList<ToggleButton> mTabs = new ArrayList<ToggleButton>(); 
	private ViewPager mPager;
	private TabbedListViewTabChangedListener mListener;
	private LinearLayout mTabLinearLayout;
	private TabbedListFragmentPagerAdapter mPagerAdapter;

	private Typeface mTabFont;
	
	/**
	 * Resource ids and pixel sizes read from the AbsTabbedView attributes; only the two-argument
	 * constructor fills them, and the one-argument constructor leaves them at 0.
	 */
	private int mResource_tab_background;
	private int mResource_tab_textColor;
	private int mDimension_tab_textSize;
	private int mDimension_tab_height;
	
	/**
	 * Index of the current tab and page; it is saved and restored with the view state and updated
	 * by onPageSelected.
	 */
	protected int mSelectedTab = 0;
	

	public TabbedListViewF(Context context) {
		super(context);
		setup();
	}

	public TabbedListViewF(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AbsTabbedView);

		// Attributes are read by position in the AbsTabbedView styleable: 0 is the tab background,
		// 1 the text color list, 2 the text size and 3 the tab height. getDimension returns
		// pixels, so an unset size gives 16 px and an unset height gives 50 px.
		mResource_tab_background = a.getResourceId(0, 0);
		mResource_tab_textColor = a.getResourceId(1, android.R.color.white);
		mDimension_tab_textSize = (int) a.getDimension(2, 16);
		mDimension_tab_height = (int) a.getDimension(3, 50);

		Log.d(TAG, "textsize: " + mDimension_tab_textSize);
		// A background resource is required because addTab() loads it for every button.
		if (mResource_tab_background == 0) {
			throw new IllegalArgumentException("Must specifiy tab_drawable.");
		}

		a.recycle();
		// setup() runs after the attributes are read because it sizes the tab strip from
		// mDimension_tab_height.
		setup();

		if (isInEditMode()) {
		}
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		Log.d(TAG, "onRestoreInstanceState");
		// Accepts only the Bundle made by onSaveInstanceState(). The inner state goes to the
		// superclass, and the pager moves to the saved tab, which fires onPageSelected when the
		// page actually changes and so checks the matching button.
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;
			mSelectedTab = bundle.getInt(STATE_SELECTED_TAB);
			super.onRestoreInstanceState(bundle.getParcelable(STATE_INSTANCE));
			mPager.setCurrentItem(mSelectedTab);
			return;
		}
		super.onRestoreInstanceState(state);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		// Wraps the superclass state together with the selected index so onRestoreInstanceState
		// can unwrap both.
		Bundle bundle = new Bundle();
		bundle.putParcelable(STATE_INSTANCE, super.onSaveInstanceState());
		bundle.putInt(STATE_SELECTED_TAB, mSelectedTab);
		return bundle;
	}

	public void setListener( TabbedListViewTabChangedListener l )
	{
		mListener = l;
	}

	/**
	 * Called from both constructors and again by reset() after all child views are removed, so it
	 * must build every child from scratch.
	 */
	private void setup()
	{
		this.setOrientation(VERTICAL);

		Log.d(TAG, "setup");

		mTabLinearLayout = new LinearLayout(getContext());
		mTabLinearLayout.setPadding(getDP(1), getDP(1), getDP(1), getDP(1));

		LayoutParams lpTabLayout = new LayoutParams(
				LayoutParams.FILL_PARENT, 
				mDimension_tab_height);

		mPager = new ViewPager(getContext());
		
		// fixed id so fragment tags built from the pager id stay stable
		mPager.setId(716);

		// empty placeholder adapter until the fragment adapter is set up in setupAdapter()
		mPager.setAdapter(new PagerAdapter() {
			
			@Override
			public void startUpdate(View container) {}
			@Override
			public Parcelable saveState() {	return null; }
			@Override
			public void restoreState(Parcelable state, ClassLoader loader) {}
			@Override
			public boolean isViewFromObject(View view, Object obj) { return false; }
			@Override
			public Object instantiateItem(View container, int position) { return null; }
			@Override
			public int getCount() { return 0; }
			@Override
			public void finishUpdate(View container) {}
			@Override
			public void destroyItem(View container, int position, Object obj) {}
		});
		
		LayoutParams lpPager = new LayoutParams(
				LayoutParams.FILL_PARENT, 
				LayoutParams.FILL_PARENT);
		lpPager.weight = 1;
		lpPager.topMargin = getDP(2);

		// The tab strip is added first so it sits above the pager, which has weight 1 and takes
		// the remaining height.
		addView(mTabLinearLayout, lpTabLayout);
		addView(mPager, lpPager);

		// The typeface is loaded once here and shared by every tab button made in addTab().
		mTabFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/HUM521B.TTF");
	}

	/**
	 * Runs once per adapter lifetime, from the first addTab() after construction or reset(). It
	 * replaces the placeholder adapter so fragments from fa's support FragmentManager back the
	 * pages.
	 */
	private void setupAdapter(FragmentActivity fa) {
		mPagerAdapter = new TabbedListFragmentPagerAdapter(fa.getSupportFragmentManager());
		mPager.setAdapter(mPagerAdapter);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageSelected(int newPage) {
				Log.d(TAG, "onPageSelected " + newPage);
				// Swipes reach the same selection path as clicks, so the buttons and the listener
				// follow the pager.
				mSelectedTab = newPage;
				setSelectedTab(mSelectedTab);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * Each call adds one button and one page entry at the same index, so buttons and pages stay
	 * aligned only if both are added here. fa is used only by the first call after construction or
	 * reset().
	 */
	public void addTab(FragmentActivity fa, Class<?> frag, String title, Bundle args) {
		ToggleButton togButton = new ToggleButton(getContext());
		togButton.setBackgroundDrawable(getContext().getResources().getDrawable(mResource_tab_background));
		togButton.setTextColor(getContext().getResources().getColorStateList(mResource_tab_textColor));

		togButton.setTextOff(title);
		togButton.setTextOn(title);
		togButton.setText(title);

		togButton.setTypeface(mTabFont);
		
		togButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDimension_tab_textSize);

		// The button id is its index, which onClick() passes straight to the pager; for example,
		// the third tab gets id 2 and shows page 2.
		togButton.setId(mTabs.size());
		// The first tab starts checked to match the pager's initial page 0.
		if ( mTabs.size() == 0)
			togButton.setChecked(true);

		togButton.setOnClickListener(this);

		LayoutParams lpTabButton = new LayoutParams(
				LayoutParams.WRAP_CONTENT, 
				LayoutParams.FILL_PARENT);
		lpTabButton.weight = 1;
		// Every tab after the first gets a 2 dp gap on its left.
		if ( mTabs.size() > 0)
			lpTabButton.leftMargin = getDP(2);

		mTabs.add(togButton);
		mTabLinearLayout.addView(togButton, lpTabButton);

		if ( mPagerAdapter == null )
		{
			Log.d(TAG, "setup adapter");
			setupAdapter(fa);
		}

		Log.d(TAG, "adding tab to adapter");
		// addFragment() notifies the pager, so getCount() grows and the new page can be created on
		// demand.
		mPagerAdapter.addFragment(frag, args);
	}
	
	/**
	 * Needs an adapter, so it works only after addTab(). tabIndex must already exist, or
	 * mItems.set throws IndexOutOfBoundsException.
	 */
	public void replaceFragmentArgsForTab( Class<?> frag, int tabIndex, Bundle args ) {
		// replaces the fragment info for the tab without notifying the adapter
		mPagerAdapter.updateNonInstantiatedFragment( frag, args, tabIndex );
	}
	
	public void reset()
	{
		// The old tabs' fragments leave the manager, so the next adapter does not find them by tag.
		if ( mPagerAdapter != null ) {
			// All removals go into one transaction, and executePendingTransactions() applies it
			// immediately, before setup() builds the new pager.
			FragmentTransaction trans = mPagerAdapter.mFragManager.beginTransaction();
			for ( int x=0; x < mTabs.size(); ++x ) {
				Fragment old = getFragmentForTab( x );
				if ( old != null )
					trans.remove( old );
			}
			trans.commit();
			mPagerAdapter.mFragManager.executePendingTransactions();
		}
		mTabs.clear();
		this.removeAllViews();
		mPagerAdapter = null;
		setup();
	}
	
	public int size() {
		return mTabs.size();
	}

	/**
	 * Looks in the adapter's map first and then by tag, returning null when the page was never
	 * created. It needs an adapter, so call it only after addTab().
	 */
	public Fragment getFragmentForTab( int index ) {
		return mPagerAdapter.getFragment( mPager, index );	
	}

	/**
	 * Checks only the button whose position equals index and unchecks the rest, then notifies the
	 * listener. A click that changes the page reaches here from both onClick() and
	 * onPageSelected(), so the listener can receive the same index twice.
	 */
	public void setSelectedTab( int index )
	{
		for( int x=0; x < mTabLinearLayout.getChildCount(); ++x ){
			((ToggleButton) mTabLinearLayout.getChildAt( x )).setChecked( x == index );
		}

		if ( mListener != null )
			mListener.onTabChanged(index);
	}

	@Override
	public void onClick(View v) {
		mPager.setCurrentItem( v.getId() );
		setSelectedTab( v.getId() );
	}

	private int getDP( int dp )
	{
		// The cast rounds down; for example, at density 1.5, getDP(1) is 1 and getDP(2) is 3.
		return (int) (dp * density);
	}

	/**
	 * Fragment adapter that records each instance it creates by position, so getFragment() can
	 * return a page's fragment without going through the pager.
	 */
	private class TabbedListFragmentPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Filled only by getItem(), so it holds only fragments created by this adapter instance.
		 * Fragments the manager restored on its own are found by tag instead.
		 */
		private Map<Integer, Fragment> mPageReferenceMap = new HashMap<Integer, Fragment>();
		private ArrayList<FragmentInfo> mItems = new ArrayList<TabbedListViewF.FragmentInfo>();
		private FragmentManager mFragManager;
		
		public TabbedListFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
			
			mFragManager = fm;
		}

		public void addFragment( Class<?> frag, Bundle args ) {
			FragmentInfo fi = new FragmentInfo(frag, args);
			mItems.add( fi );
			this.notifyDataSetChanged();
		}
		
		// Swaps the fragment info at a position without calling notifyDataSetChanged(),
		// so fragments that are already instantiated are left alone.
		public void updateNonInstantiatedFragment( Class<?> frag, Bundle args, int position )
		{
			FragmentInfo fi = new FragmentInfo(frag, args);
			mItems.set( position, fi );
		}

		/**
		 * FragmentPagerAdapter calls this only when no fragment with the page's tag is in the
		 * manager. The class is instantiated by name, with the tab's args when present.
		 */
		@Override
		public Fragment getItem(int index) {
			FragmentInfo fi = mItems.get( index );
			Log.d(TAG, "fresh fragment for " + index + " being created..");
			Fragment f;
			if ( fi.args != null )
				f = Fragment.instantiate(getContext(), fi.clazz.getName(), fi.args);
			else
				f = Fragment.instantiate(getContext(), fi.clazz.getName());
			mPageReferenceMap.put(index, f);
			return f;
		}
 
		@Override
		public int getCount() {
			return mItems.size();
		}
		
        /**
         * Builds the same tag form FragmentPagerAdapter uses when it adds a page's fragment; for
         * example, pager id 716 and index 2 give android:switcher:716:2.
         */
        private String makeFragmentName(int viewId, int index) {
            return "android:switcher:" + viewId + ":" + index;
        }
 
        // only removes fragments whose position is no longer part of the adapter; others are kept
        @Override
        public void destroyItem(View container, int position, Object object) {
        	Log.d(TAG, "destroyItem");
        	// Super is not called, so pages still within range stay attached in the manager
        	// instead of being detached. The removal commit runs asynchronously.
        	if (position >= getCount()) {
	        	Log.d(TAG, "do remove");
				FragmentManager manager = ((Fragment) object).getFragmentManager();
	            FragmentTransaction trans = manager.beginTransaction();
	            trans.remove((Fragment) object);
	            trans.commit();
	         }
        }
 
        public Fragment getFragment(ViewPager container, int position) {
        	Log.d(TAG, "key: " + position + " map size: " + mPageReferenceMap.size());
        	// The cast boxes the int so the lookup uses the map's Integer key.
        	Fragment f = mPageReferenceMap.get((Integer) position);
        	if ( f == null )
        	{
        		Log.d(TAG, "Attempting to get fragment by tag..");
        		f = mFragManager.findFragmentByTag( makeFragmentName(container.getId(), position) );
        		if ( f != null )
        			Log.d(TAG, "found by tag!");
        	}
            return f;
        }
	}
	
	
	/**
	 * Holds one page's fragment class and optional arguments; null args make getItem() use the
	 * no-argument instantiate.
	 */
	static final class FragmentInfo {
        private final Class<?> clazz;
        private final Bundle args;

        FragmentInfo(final Class<?> cls, Bundle args) {
            clazz = cls;
            this.args = args;
        }
    }
	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the selected index is written, and CREATOR reads it back as an Integer, not as this
		// view.
		dest.writeInt(mSelectedTab);
	}
	
	public static Parcelable.Creator<Integer> CREATOR = new Parcelable.Creator<Integer>() {

		@Override
		public Integer[] newArray(int size) {
			return new Integer[size];
		}

		@Override
		public Integer createFromParcel(Parcel source) {
			return source.readInt();
		}
	};
	
	/**
	 * Field initializers run right after the superclass constructor, so density is set before
	 * either constructor calls setup() and getDP().
	 */
	float density = getContext().getResources().getDisplayMetrics().density;
	
}
