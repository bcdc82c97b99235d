/*
 * Sizes a banner to the width it is given and a height that keeps the drawable's aspect ratio.
 */
package com.dorvofen.funimation.android.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView for show banners: it fills its width and takes the height that keeps the image's
 * proportions.
 */
public class BannerimageView extends ImageView {

    public BannerimageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();
        // Drawables without a size of their own (e.g. colours) are measured as usual.
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // The width spec's size is used whatever its mode.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // e.g. a 1000x250 image in a 720 px width measures 720x180; integer division rounds down.
        setMeasuredDimension(width, width * d.getIntrinsicHeight() / d.getIntrinsicWidth());
    }
}
