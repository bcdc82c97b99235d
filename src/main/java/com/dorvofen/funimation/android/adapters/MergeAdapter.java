package com.dorvofen.funimation.android.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Shows several adapters and single views one after another as one list, in the order they were
 * added. A change in any of them is passed on to the list.
 */
public class MergeAdapter extends BaseAdapter {
	private ArrayList<ListAdapter> mPieces = new ArrayList<ListAdapter>();
	/**
	 * Position inside the piece last found by getPiece.
	 */
	private int mPiecePosition;

	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	};

	public void addAdapter(ListAdapter adapter) {
		if (!mPieces.contains(adapter))
			adapter.registerDataSetObserver(mObserver);
		mPieces.add(adapter);
		notifyDataSetChanged();
	}

	/**
	 * The view is shown as it is, as one row that is not a clickable list item.
	 */
	public void addView(View view) {
		addAdapter(new ViewAdapter(view));
	}

	/**
	 * Removes every occurrence of the adapter; one that was not added is ignored.
	 */
	public void removeAdapter(ListAdapter adapter) {
		if (mPieces.removeAll(Collections.singleton(adapter))) {
			adapter.unregisterDataSetObserver(mObserver);
			notifyDataSetChanged();
		}
	}

	/**
	 * The piece at the given index in the order of adding; a view added with addView comes back
	 * as the adapter that holds it.
	 */
	public ListAdapter getAdapter(int index) {
		return mPieces.get(index);
	}

	private ListAdapter getPiece(int position) {
		for (ListAdapter piece : mPieces) {
			if (position < piece.getCount()) {
				mPiecePosition = position;
				return piece;
			}
			position -= piece.getCount();
		}
		throw new IndexOutOfBoundsException("position " + position + " past the end");
	}

	@Override
	public int getCount() {
		int count = 0;
		for (ListAdapter piece : mPieces)
			count += piece.getCount();
		return count;
	}

	@Override
	public Object getItem(int position) {
		return getPiece(position).getItem(mPiecePosition);
	}

	@Override
	public long getItemId(int position) {
		return getPiece(position).getItemId(mPiecePosition);
	}

	/**
	 * Rows are not recycled: pieces come and go after the list has read the view type count, and
	 * a row of one piece must never be handed to another.
	 */
	@Override
	public int getItemViewType(int position) {
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return getPiece(position).isEnabled(mPiecePosition);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getPiece(position).getView(mPiecePosition, convertView, parent);
	}

	/**
	 * One row that is not a list item: the view.
	 */
	private static class ViewAdapter extends LoadAdapter {
		private final View mView;

		ViewAdapter(View view) {
			mView = view;
		}

		@Override
		public Object getItem(int position) {
			return mView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return mView;
		}
	}
}
