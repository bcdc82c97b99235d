package com.dorvofen.funimation.android.views.exp;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.dorvofen.funimation.android.adapters.FunimationTestAdapter;
import com.dorvofen.funimation.android.free.R;

import java.util.ArrayList;

/**
 * Tabbed Grid View.  This class presents a row of tabs at the top, and a GridView for each tab
 * contained within a ViewPager.
 *
 */
public class TabbedGridViewOld extends LinearLayout implements View.OnClickListener{
	/**
	 * Each tab is a ToggleButton in mTabLinearLayout, with a GridView in mLists and the pager
	 * adapter at the same index. addTab is the only place that adds to these lists, so the index
	 * matches across all three.
	 */
	public static final String TAG = "TabbedGridView";
	private LinearLayout mTabLinearLayout;
	private ViewPager mPager;
	private TabbedGridViewPagerAdapter mPagerAdapter;
	private ArrayList<ToggleButton> mTabs = new ArrayList<ToggleButton>();
	private ArrayList<GridView> mLists = new ArrayList<GridView>();
	protected int mSelectedTab = 0;
	private TabbedGridViewTabChangedListener mListener;
	
	// Height of the grid pager
	// we need to define this in dp so it looks the same on high-res screens
	private static final int COMPONENT_HEIGHT = 250;
	
	public TabbedGridViewOld(Context context) {
		super(context);
		setup();
	}
	
	public TabbedGridViewOld(Context context, AttributeSet attrs) {
		super(context, attrs);	
		setup();	
		
		// The sample tabs and test adapter only appear in the layout editor preview. At runtime
		// the caller must add the tabs.
		if (isInEditMode()) {
			addTab("My List");
			addTab("My Other List");
			
			GridView firstTab = getListViewForTab(0);
			firstTab.setAdapter(new FunimationTestAdapter());
		}
	}
	
	private void setup() {
		
		setOrientation(LinearLayout.VERTICAL);
		
		// 1px worth of padding around the tabs
		mTabLinearLayout = new LinearLayout(getContext());
		mTabLinearLayout.setPadding(1, 1, 1, 1);
		
		// this holds the tabs, which are always going to be 35dp in size
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, getDP(35));
		mPager = new ViewPager(getContext());
		
		// give the grid pager a fixed height
		LinearLayout.LayoutParams pagerParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, (int)getDPAsPx(COMPONENT_HEIGHT));
		
		// give the list a 1dp margin on the top
		pagerParams.topMargin = (int) getDPAsPx(1);
		
		mPagerAdapter = new TabbedGridViewPagerAdapter();
		mPager.setAdapter(mPagerAdapter);
		
		// update tabs
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
								
			}

			@Override
			public void onPageSelected(int newPage) {
				Log.d("TabbedGridView", "onPageSelected " + newPage);
				// Swiping changes the page without a click, so the buttons are re-checked here.
				// The listener is not called on a swipe, only in onClick.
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
		// With equal weights and wrap width, the tabs share the row width evenly.
		tabParams.weight = 1;
		
		// subsequent tabs need a margin to the left
		if (mTabs.size() > 0) {
			tabParams.leftMargin = (int)getDPAsPx(1);	
		}	
		
		// add the list of tabs
		mTabs.add(togButton);
		mTabLinearLayout.addView(togButton, tabParams);
		
		GridView gView = new GridView(getContext());
		// Two columns with 1dp gaps. Each gap rounds down to whole pixels.
		gView.setNumColumns(2);
        gView.setHorizontalSpacing((int) getDPAsPx(1));
        gView.setVerticalSpacing((int) getDPAsPx(1));
		mLists.add(gView);
		
		// The notify call makes the pager read the new count, so the new grid becomes a page right
		// away.
		mPagerAdapter.addGrid(gView);
		mPagerAdapter.notifyDataSetChanged();
	}
	
	public GridView getListViewForTab(int tab) {
		// Throws IndexOutOfBoundsException for a tab index that has not been added yet.
		return mLists.get(tab);
	}
	
	public void setSelectedTab(int position) {
		// An out-of-range position leaves every tab unchecked.
		for (int i = 0; i < mTabLinearLayout.getChildCount(); i++) {
			ToggleButton tog = (ToggleButton)mTabLinearLayout.getChildAt(i);
			tog.setChecked(i == position);
		}
	}

	@Override
	public void onClick(View v) {
		// A button's id equals its index at the time it was added, so it is also its page index.
		mPager.setCurrentItem(v.getId());
		setSelectedTab(v.getId());
		if(mListener != null){
			mListener.onTabChanged(v.getId());
		}
	}
	
	public interface TabbedGridViewTabChangedListener {
		public abstract void onTabChanged(int tab);
	}
	
	public void setListener(TabbedGridViewTabChangedListener listener){
		mListener = listener;
	}
	
	@Deprecated
	private int getDP(int dp) {
		final float scale = getContext().getResources().getDisplayMetrics().density;
		// Scales by density and truncates. For example, 35 at density 1.5 gives 52 px.
		return (int)(dp * scale);
	}
	
	private float getDPAsPx(float dp) {
		
		// Returns a float and callers cast it to int. For example, 250 dp at density 2.0 gives 500
		// px.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
	
	public class TabbedGridViewPagerAdapter extends PagerAdapter {

		private ArrayList<GridView> mItems = new ArrayList<GridView>();
		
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
			// An identity check works because instantiateItem returns the page view itself.
			return view == ((GridView)object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {	
		}

		@Override
		public Parcelable saveState() {
			// The pager keeps no adapter state. The pages are rebuilt from mItems.
			return null;
		}

		@Override
		public void startUpdate(View container) {	
		}
		
		
	}
}
