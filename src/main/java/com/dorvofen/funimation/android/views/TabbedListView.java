/*
 * Creates a plain ListView, using this view's context, whenever the tabbed base asks for a tab's
 * view; no adapter or listeners are set here.
 */
package com.dorvofen.funimation.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Tabs over a pager with one ListView per tab.
 */
public class TabbedListView extends AbsTabbedView<ListView> {

    public TabbedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createViewForTab() {
        return new ListView(getContext());
    }
}
