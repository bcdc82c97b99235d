/*
 * Lays out its children as a normal LinearLayout would, then shifts each one across in proportion
 * to its position along the orientation, so they line up along the diagonal.
 */
package com.dorvofen.funimation.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * LinearLayout whose children follow the diagonal from its top-left to its bottom-right corner:
 * each child is moved across by as much as it lies along the layout's orientation.
 */
public class DiagonalLinearLayout extends LinearLayout {

    public DiagonalLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Subclasses draw over the children in onDraw.
        setWillNotDraw(false);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The offsets apply after the normal layout, so they are redone on every layout pass.
        int width = r - l, height = b - t;
        // Skipping an empty size avoids dividing by zero.
        if (width == 0 || height == 0) return;
        // Child positions are relative to this layout, so a child at the top-left corner stays
        // put.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // For example, in a vertical 800x1200 layout a child whose top is at 600 moves 400 px
            // right.
            if (getOrientation() == VERTICAL)
                child.offsetLeftAndRight(child.getTop() * width / height);
            else
                child.offsetTopAndBottom(child.getLeft() * height / width);
        }
    }
}
