/*
 * Lets an adapter ask about its list's scroll state and over-scroll without holding the list
 * itself.
 */
package com.dorvofen.funimation.android.util;

/**
 * How a list is scrolling, so its adapter can put off image loads during a fling.
 */
public interface LoadingListScrollCallback {

	/**
	 * One of AbsListView.OnScrollListener's SCROLL_STATE_ values.
	 */
	public int getScrollState();

	public boolean isOverScrolled();
}
