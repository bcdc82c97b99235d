/*
 * Only declares the callback interface; the class has no state or behaviour of its own.
 */
package com.dorvofen.funimation.android.views.exp;

/**
 * Holds the listener that a grid laid out at its full height tells its height.
 */
public class StaticGridView {

	public interface LayoutCompleteListener {
		public void onLayoutComplete(int height);
	}
}
