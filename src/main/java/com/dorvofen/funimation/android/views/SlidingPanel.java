/*
 * Layout that blocks touches to views beneath it while open, and hides one named child when an
 * animation ends while closed. onAnimationEnd reads the flag set by setOpen and setClosed, so
 * callers must set it before the animation finishes.
 */
package com.dorvofen.funimation.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.dorvofen.funimation.android.free.R;
import com.dorvofen.libs.util.helpers.Log;

/**
 * Sliding panel that hides its content view once the slide animation completes while closed.
 */
public class SlidingPanel extends LinearLayout {

    private boolean mIsOpen = false;
    private int contentToHide;
    private LinearLayout mLayoutContentToHide;
    private String TAG = "SlidingPanel";

    public SlidingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray attributes = context.obtainStyledAttributes(attrs,
            R.styleable.SlidingPanel);

        // Id of the child to hide; 0 means the attribute is absent.
        contentToHide = attributes.getResourceId(0, 0);
        attributes.recycle();
        if (contentToHide == 0) {
            throw new IllegalArgumentException("The contentToHide attribute is required and must" +
                " refer to a valid child.");
        }

        Log.d(TAG, "contentID: " + contentToHide);
    }

    /**
     * Marks the panel as closed
     */
    public void setClosed() {
        mIsOpen = false;
    }

    /**
     * Marks the panel as open
     */
    public void setOpen() {
        mIsOpen = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Log.d(TAG, "isOpen: " + mIsOpen);
        // Consuming ACTION_DOWN sends the rest of the gesture to this view, so touches do not
        // reach views behind the open panel; while closed, every event passes through.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && mIsOpen) {
            Log.d(TAG, "onTouchEvent");
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        Log.d(TAG, "onAnimationEnd " + mIsOpen);
        // Looked up on each animation end; the child must be a LinearLayout or the cast throws
        // ClassCastException.
        mLayoutContentToHide = ((LinearLayout) findViewById(contentToHide));

        // Nothing in this class shows the child again, so whoever opens the panel must restore it.
        if (mLayoutContentToHide != null && !mIsOpen) {
            // Hide the content immediately so we don't have to render it.
            Log.d(TAG, "hiding content");

            mLayoutContentToHide.setVisibility(View.GONE);
        }
    }
}
