/*
 * Base adapter for the app's lists. Unless disableBottomPadding is called, it reports one extra
 * position after the real items and draws it as an inflated blank row. Subclasses supply
 * getRealItemCount and buildView. getView decides for each position whether to return the blank
 * row or hand off to buildView, and it keeps recycled blank rows away from subclass code. The
 * constructor stores the context and the shared image cache singleton for subclasses to use.
 */
package com.dorvofen.funimation.android.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorvofen.funimation.android.activity.FunimationActivity;
import com.dorvofen.funimation.android.free.R;
import com.dorvofen.libs.cache.PhunImageCache;

public abstract class FunimationBaseAdapter extends BaseAdapter {
	private Context mContext;
	private PhunImageCache mImageCache;
	/**
	 * True by default, so a padding row is added; only disableBottomPadding clears it, and nothing
	 * sets it back.
	 */
	private boolean emptyBottom = true;
	
	public FunimationBaseAdapter(Context context) {
		this.mContext = context;	
		mImageCache = PhunImageCache.getSingleton();
	}

	public boolean areAllItemsEnabled() {
		return true;
	}

	public boolean isEnabled(int position) {
		// With padding on, the last position is the blank row and is reported as disabled.
		return !emptyBottom || position != getCount() - 1;
	}

	public class BlankHolder{
	}

	public void disableBottomPadding() {
		emptyBottom = false;
	}

	public abstract int getRealItemCount();
	 
	@Override
	public int getCount() {
		// With padding on, 4 real items give a count of 5, and position 4 is the blank row.
		return emptyBottom ? getRealItemCount() + 1 : getRealItemCount();
	} 

	@Override
	public long getItemId(int position) {
		return position;
	}

	public abstract View buildView(int position, View convertView, ViewGroup parent);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(emptyBottom && position == getCount() - 1){
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_blank, parent, false);
			convertView.setTag(new BlankHolder());
		}else{
			// A recycled blank row carries a BlankHolder tag rather than a subclass holder, so it
			// is dropped here and buildView inflates a new view instead of casting the wrong tag.
			if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof BlankHolder)
				convertView = null;

			convertView = buildView(position, convertView, parent);
		}
		return convertView;
	}

	public Context getContext() {
		return mContext;
	}
	
	public PhunImageCache getImageCache(){
		return mImageCache;
	}
	
	@Deprecated
	public Typeface getTitleFont(){
		// Both font getters cast the context, so they work only when the adapter was built with a
		// FunimationActivity.
		return ((FunimationActivity)getContext()).getTitleFont();
	}
	
	@Deprecated
	public Typeface getContentFont(){
		return ((FunimationActivity)getContext()).getContentFont();
	}
}
