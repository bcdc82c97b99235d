/*
 * Text view that draws an indicator bitmap over its bottom-right corner, after normal text
 * drawing, while it is marked ellipsized. It does not detect ellipsizing itself; callers report it
 * through setEllipsized.
 */
package com.dorvofen.funimation.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.dorvofen.funimation.android.free.R;

public class FunimationMoreTextView extends FontTextView {

    private final static String TAG = "FunimationMoreTextView";

    private Bitmap mMoreBitmap;
    private boolean isEllipsized;
    private int mDrawableResource;

    public FunimationMoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs,
            R.styleable.FunimationMoreTextView);
        // Resource id of the indicator; 0 when the attribute is absent, which turns the drawing
        // off.
        mDrawableResource = array.getResourceId(0, 0);
        array.recycle();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isEllipsized && mDrawableResource > 0) {
            // Decoded on the first draw that needs it and reused afterwards.
            if (mMoreBitmap == null) {
                mMoreBitmap = BitmapFactory.decodeResource(getResources(), mDrawableResource);
            }
            // Draw the "more" indicator in the bottom-right corner
            canvas.drawBitmap(mMoreBitmap, getMeasuredWidth() - mMoreBitmap.getWidth(),
                getMeasuredHeight() - mMoreBitmap.getHeight(), null);
        }
    }

    public void setEllipsized(boolean ellipsized) {
        isEllipsized = ellipsized;
        // Redraws so the indicator appears or disappears at once.
        invalidate();
    }
}
