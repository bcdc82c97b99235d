/*
 * Creates a plain GridView, using this view's context, whenever the tabbed base asks for a tab's
 * view; no columns or adapter are set here.
 */
package com.dorvofen.funimation.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Tabs over a pager with one GridView per tab.
 */
public class TabbedGridView extends AbsTabbedView<GridView> {

    public TabbedGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createViewForTab() {
        return new GridView(getContext());
    }
}
