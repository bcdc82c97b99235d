/*
 * Listens to its own scrolling: when a scroll comes to rest, it picks the item to focus from how
 * much of the first visible item still shows, reports it if it changed, and smooth-scrolls that
 * item to the top. The smooth scroll ends in another idle state, which mSnapping marks so it is
 * not snapped again. onScroll covers items placed without a scroll state change. Calling
 * setOnScrollListener from outside would replace this listener and stop all of it.
 */
package com.dorvofen.funimation.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView that brings one item at a time to its top: when scrolling stops, the item that shows
 * most at the top slides up into place, and the listener is told which item is now in focus.
 */
public class FocusedListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnItemFocusedListener {
        public void onItemFocused(int position);
    }

    private OnItemFocusedListener mListener;
    /**
     * Tracked so onScroll can tell a settled list from one that is mid-scroll.
     */
    private int mScrollState = SCROLL_STATE_IDLE;
    /**
     * Starts invalid, so the first real position is always reported.
     */
    private int mFocusedPosition = INVALID_POSITION;
    /**
     * Set while the list slides an item into place, so the stop after it does not slide again.
     */
    private boolean mSnapping;

    public FocusedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The list is its own scroll listener.
        setOnScrollListener(this);
    }

    public void setFocusedListener(OnItemFocusedListener listener) {
        mListener = listener;
    }

    /**
     * Scrolls smoothly from the item at position to the next one, which ends at offset px from
     * the top.
     */
    public void smoothScrollFromTop(int position, int offset) {
        // e.g. position 3 scrolls to item 4.
        smoothScrollToPositionFromTop(position + 1, offset);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mScrollState = scrollState;
        if (scrollState != SCROLL_STATE_IDLE || getChildCount() == 0) return;
        // Child 0 is the first visible item, so its bottom tells how much of it still shows.
        View first = getChildAt(0);
        // The first item keeps the focus while at least half of it shows.
        int target = getFirstVisiblePosition();
        // e.g. a 200 px item whose bottom is 80 px below the padding shows less than 100 px, so
        // focus moves to the next item, unless it is the last.
        if (first.getBottom() - getPaddingTop() < first.getHeight() / 2 && target + 1 < getCount())
            target++;
        setFocused(target);
        // Snaps when the focused item is not flush with the top; the idle that follows the snap
        // clears the flag instead of snapping again.
        if (!mSnapping && (first.getTop() != getPaddingTop() || target != getFirstVisiblePosition())) {
            mSnapping = true;
            smoothScrollToPositionFromTop(target, 0);
        } else {
            mSnapping = false;
        }
    }

    /**
     * Also reports the item placed at the top without scrolling, e.g. by setSelectionFromTop.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Reports only when the list is settled and its first item is flush with the top, the same
        // state a snap ends in.
        if (mScrollState == SCROLL_STATE_IDLE && visibleItemCount > 0
                && getChildAt(0).getTop() == getPaddingTop()) {
            setFocused(firstVisibleItem);
        }
    }

    private void setFocused(int position) {
        // Repeats of the same position are dropped, so the listener hears of each change once.
        if (position != mFocusedPosition) {
            mFocusedPosition = position;
            if (mListener != null) mListener.onItemFocused(position);
        }
    }
}
