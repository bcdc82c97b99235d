/*
 * Sets a text view's typeface from a font file in the app's assets, chosen by an integer in the
 * view's styled attributes.
 */
package com.dorvofen.funimation.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dorvofen.funimation.android.free.R;

public class FontHelper {

    public static final String FONT_ROOT = "fonts/";

    private static final String[] FONTS = {
        "FOLIO-EB.TTF",
        "HUM521B.TTF",
        "HUM521BI.TTF",
        "HUM521I.TTF",
        "HUM521N.TTF",
        "LucidaSansStd_Bold.ttf",
        "LucidaSansStd.ttf",
    };

    public static void setTypeface(Context context, AttributeSet attrs, TextView view) {
        // Skipped in a layout editor preview.
        if (!view.isInEditMode()) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FontTextView);
            // The attribute indexes FONTS, defaulting to 0 for the first entry; a value past the
            // last entry throws ArrayIndexOutOfBoundsException.
            int fontIndex = array.getInt(0, 0);
            Typeface typeface = Typeface
                    .createFromAsset(context.getAssets(), FONT_ROOT + FONTS[fontIndex]);
            view.setTypeface(typeface);
            array.recycle();
        }
    }
}
