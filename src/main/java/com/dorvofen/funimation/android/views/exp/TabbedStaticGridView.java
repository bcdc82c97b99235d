/*
 * Builds a vertical widget with a row of toggle-button tabs above a ViewPager that holds one
 * GridView per tab. Each addTab call appends a button, a grid and an adapter page together, so a
 * tab's position, button id and page index stay equal. Tab clicks move the pager, and page swipes
 * update the checked buttons through setSelectedTab. The selected page survives state saving
 * through SavedState, and onLayoutComplete can replace the pager's initial 300dp height.
 */
package com.dorvofen.funimation.android.views.exp;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.dorvofen.funimation.android.adapters.FunimationTestAdapter;
import com.dorvofen.funimation.android.free.R;

import java.util.ArrayList;

public class TabbedStaticGridView extends LinearLayout implements View.OnClickListener, StaticGridView.LayoutCompleteListener{
	public static final String TAG = "TabbedListView";
	private LinearLayout mTabLinearLayout;
	private ViewPager mPager;
	private TabbedListViewPagerAdapter mPagerAdapter;
	/**
	 * Filled in step with the tab buttons and the adapter's own list, so index i in each refers to
	 * the same tab.
	 */
	private ArrayList<ToggleButton> mTabs = new ArrayList<ToggleButton>();
	private ArrayList<GridView> mLists = new ArrayList<GridView>();
	/**
	 * Changed only in onPageSelected, so it follows the pager rather than the clicks directly.
	 */
	protected int mSelectedTab = 0;
	
	public TabbedStaticGridView(Context context) {
		super(context);
		setup();	
	}
	
	public TabbedStaticGridView(Context context, AttributeSet attrs) {
		super(context, attrs);	
		setup();
		
		if (isInEditMode()) {
			addTab("My List");
			addTab("My Other List");
			
			GridView firstTab = getListViewForTab(0);
			firstTab.setAdapter(new FunimationTestAdapter());
		}
	}

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        Log.d(TAG, "onRestoreInstanceState");
        // State that is not a SavedState goes straight to the superclass, so only this class's own
        // saved state is unwrapped.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
        }
        else {
            SavedState ss = (SavedState) state;
            super.onRestoreInstanceState(ss.getSuperState());
            
            // The pager is created in setup, which both constructors call, so by the time state is
            // restored it has been built.
            if (mPager != null) {
	            mPager.setCurrentItem(ss.page);
            } 
            else {
            	Log.d(TAG, "pager is null");
            }
        }
    }
    
    @Override
    protected Parcelable onSaveInstanceState() {
        Log.d(TAG, "onSaveInstanceState");
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);

        // Only the page index is stored; tab titles and grid contents are not, so the caller must
        // add the same tabs again before the page can be shown.
        ss.page = mSelectedTab;
        
        return ss;
    }
    
    public static class SavedState extends View.BaseSavedState {
        int page;
        
        SavedState(Parcelable superState) {
            super(superState);
        }
        
        /**
         * Reads the fields in the same order that writeToParcel writes them: the superclass fields
         * first, then the page int.
         */
        private SavedState(Parcel in) {
            super(in);
            page = in.readInt();
        }
        
        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(page);
        }

        /**
         * Android rebuilds a Parcelable through its public static CREATOR field, so it must keep
         * this exact name.
         */
        public static final Parcelable.Creator<SavedState> CREATOR =
            new Parcelable.Creator<SavedState>() {
                public SavedState createFromParcel(Parcel in) {
                    return new SavedState(in);
                }

                public SavedState[] newArray(int size) {
                    return new SavedState[size];
                }
            };
    }
	
	/**
	 * Both constructors call this before any tab is added, so the tab row and pager exist when
	 * addTab runs.
	 */
	private void setup() {
		
		setOrientation(LinearLayout.VERTICAL);
		
		// 1px worth of padding around the tabs
		mTabLinearLayout = new LinearLayout(getContext());
		mTabLinearLayout.setPadding(1, 1, 1, 1);
		
		// this holds the tabs, which are always going to be 35dp in size
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, getDP(35));
		mPager = new ViewPager(getContext());
		
		// give the grid pager an initial fixed height
		LinearLayout.LayoutParams pagerParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, (int)getDPAsPx(300));
		
		// give the list a 5dp margin on the top
		pagerParams.topMargin = getDP(5);
		
		mPagerAdapter = new TabbedListViewPagerAdapter();
		// The adapter is attached while it is empty; each addTab then grows it and calls
		// notifyDataSetChanged.
		mPager.setAdapter(mPagerAdapter);
		
		// update tabs
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
								
			}

			@Override
			public void onPageSelected(int newPage) {
				Log.d(TAG, "onPageSelected " + newPage);
				// Fires on swipes and also when onClick calls setCurrentItem to move to a
				// different page.
				mSelectedTab = newPage;
				setSelectedTab(mSelectedTab);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
			
		});
				
		addView(mTabLinearLayout, params);
		addView(mPager, pagerParams);
	}
	
	/**
	 * The new button's id is its index, so the third tab gets id 2, and onClick later uses that id
	 * as the pager position.
	 */
	public void addTab(String tabTitle) {
		ToggleButton togButton = new ToggleButton(getContext());
		
		// set the button properties
		togButton.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.tabbedlistview_tabs));
		togButton.setTextColor(getContext().getResources().getColorStateList(R.color.tab_text_color));
		togButton.setTextOff(tabTitle);
		togButton.setTextOn(tabTitle);
		togButton.setText(tabTitle);
		togButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		togButton.setTypeface(null, Typeface.BOLD);
				
		// set the tab button id
		togButton.setId(mTabs.size());
		
		// the first tab is ALWAYS the selected tab
		if (mTabs.size() == 0) {
			togButton.setChecked(true);
		}
		
		// assign click listener
		togButton.setOnClickListener(this);
		
		// set the button's height to fill to the constraints of its parent
		LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
		tabParams.weight = 1;
		
		// subsequent tabs need a margin to the left
		if (mTabs.size() > 0) {
			// getDP truncates dp times the density; at a density of 1.5 this gives 7px.
			tabParams.leftMargin = getDP(5);	
		}	
		
		// add the list of tabs
		mTabs.add(togButton);
		mTabLinearLayout.addView(togButton, tabParams);
		
		GridView gView = new GridView(getContext());
		mLists.add(gView);
		
		// The same GridView object is the page, so a caller can set its adapter through
		// getListViewForTab at any time.
		mPagerAdapter.addGrid(gView);
		mPagerAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Throws IndexOutOfBoundsException for a tab that has not been added, as ArrayList.get does.
	 */
	public GridView getListViewForTab(int tab) {
		return mLists.get(tab);
	}
	
	/**
	 * Checks only the button at the given position and clears all the others; a position outside
	 * the range leaves every button unchecked.
	 */
	public void setSelectedTab(int position) {
		for (int i = 0; i < mTabLinearLayout.getChildCount(); i++) {
			ToggleButton tog = (ToggleButton)mTabLinearLayout.getChildAt(i);
			tog.setChecked(i == position);
		}
	}

	/**
	 * ToggleButton flips its own checked state before calling the listener, so setSelectedTab
	 * restores the checked state here, which keeps a second click on the current tab from
	 * unchecking it.
	 */
	@Override
	public void onClick(View v) {
		mPager.setCurrentItem(v.getId());
		setSelectedTab(v.getId());
	}
	
	@Deprecated
	private int getDP(int dp) {
		final float scale = getContext().getResources().getDisplayMetrics().density;
		return (int)(dp * scale);
	}
	
	/**
	 * Returns a float of dp times the density, which callers cast to int.
	 */
	private float getDPAsPx(float dp) {
		
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
	
	public class TabbedListViewPagerAdapter extends PagerAdapter {

		private ArrayList<GridView> mItems = new ArrayList<GridView>();
		
		/**
		 * The grid is taken off the pager but stays in mItems, so instantiateItem can add the same
		 * view and its adapter back later.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((GridView) object);
		}

		@Override
		public void finishUpdate(View container) {
		}
		
		public void addGrid(GridView grid) {
			mItems.add(grid);
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			Log.d(TAG, "should be showing view " + position);
			
			((ViewPager)container).addView(mItems.get(position), 0);
			return mItems.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == ((GridView)object);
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

	// resize the pager to the height reported by the grid's layout
	@Override
	public void onLayoutComplete(int height) {
		Log.d(TAG, "onLayoutComplete");
		ViewGroup.LayoutParams pagerParams = mPager.getLayoutParams(); 
		// Sets the pager to the height it receives in pixels, replacing the 300dp it was given in
		// setup.
		pagerParams.height = height;
		mPager.setLayoutParams(pagerParams);
	}
}
