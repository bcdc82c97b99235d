/*
 * Sets its typeface at construction from its XML attributes through FontHelper; only the attribute
 * constructor exists, so it is built from a layout.
 */
package com.dorvofen.funimation.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView in one of the app's fonts, chosen by its FontTextView attribute (see FontHelper).
 */
public class FontTextView extends TextView {

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontHelper.setTypeface(context, attrs, this);
    }
}
