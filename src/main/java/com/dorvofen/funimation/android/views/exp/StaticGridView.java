package com.dorvofen.funimation.android.views.exp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that is as tall as all of its rows, so it never scrolls itself, and reports its height
 * once it is laid out.
 */
public class StaticGridView extends GridView {

	public interface LayoutCompleteListener {
		public void onLayoutComplete(int height);
	}

	private LayoutCompleteListener mListener;

	public StaticGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLayoutCompleteListener(LayoutCompleteListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with the largest size a spec holds makes the grid measure every row.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Only a changed size is reported, so a listener that resizes a parent does not loop.
		if (changed && mListener != null)
			mListener.onLayoutComplete(getMeasuredHeight());
	}
}
