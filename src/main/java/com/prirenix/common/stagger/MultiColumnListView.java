/*
 * A vertical staggered RecyclerView that offers ListView-style calls. setAdapter(ListAdapter)
 * wraps the list adapter in ListItemAdapter, which hosts each view that getView returns inside a
 * FrameLayout cell and turns the list adapter's data-set notifications into full refreshes. The
 * position, column and selection calls cast the layout manager to StaggeredGridLayoutManager, so
 * they rely on the manager set in the constructor still being in place.
 */
package com.prirenix.common.stagger;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import com.prirenix.common.familiarrecyclerview.Utils;

/**
 * Staggered grid for a ListAdapter: each item goes to the shortest column. It has
 * android:numColumns columns (2 when the layout gives none).
 */
public class MultiColumnListView extends RecyclerView {

	/**
	 * Namespace under which android: attributes are read straight from the AttributeSet.
	 */
	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	public MultiColumnListView(Context context) {
		this(context, null);
	}

	public MultiColumnListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MultiColumnListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// getAttributeIntValue falls back to 2 when the attribute is absent, and views built in
		// code without attributes also get 2.
		int columns = attrs == null ? 2 : attrs.getAttributeIntValue(ANDROID_NS, "numColumns", 2);
		setLayoutManager(new StaggeredGridLayoutManager(columns, StaggeredGridLayoutManager.VERTICAL));
	}

	public void setAdapter(ListAdapter adapter) {
		// This overload is chosen by argument type over RecyclerView.setAdapter. Each call builds
		// a new wrapper, and the ListAdapter must not be null.
		setAdapter(new ListItemAdapter(adapter));
	}

	public int getFirstVisiblePosition() {
		// NO_POSITION (-1), meaning nothing is shown, becomes 0.
		return Math.max(Utils.getFirstVisiblePos(this), 0);
	}

	/**
	 * Adapter position of the last visible item, the highest over all columns;
	 * RecyclerView.NO_POSITION when nothing is shown.
	 */
	public int getLastVisiblePosition() {
		int last = RecyclerView.NO_POSITION;
		// There is one entry per column, and empty columns report NO_POSITION. For example,
		// columns reporting 7 and 9 give 9.
		for (int pos : ((StaggeredGridLayoutManager) getLayoutManager()).findLastVisibleItemPositions(null)) {
			last = Math.max(last, pos);
		}
		return last;
	}

	public int getColumnNumber() {
		return ((StaggeredGridLayoutManager) getLayoutManager()).getSpanCount();
	}

	public int getCount() {
		// With a ListItemAdapter set, this equals the ListAdapter's getCount.
		return getAdapter() == null ? 0 : getAdapter().getItemCount();
	}

	/**
	 * y is the distance of that item from the list's top edge.
	 */
	public void setSelectionFromTop(int position, int y) {
		((StaggeredGridLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, y);
	}

	/**
	 * Shows the views of a ListAdapter as RecyclerView items; a reused item hands its view back to
	 * getView as convertView.
	 */
	private static class ListItemAdapter extends RecyclerView.Adapter<ViewHolder> {

		private ListAdapter adapter;

		ListItemAdapter(ListAdapter adapter) {
			this.adapter = adapter;
			// Both notifications refresh every item, because the ListAdapter gives no ranges.
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetChanged();
				}
			});
		}

		@Override
		public int getItemCount() {
			return adapter.getCount();
		}

		@Override
		public int getItemViewType(int position) {
			// Holders are reused only within one view type, so the convertView handed to getView
			// matches that item's type.
			return adapter.getItemViewType(position);
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Each holder is a cell that holds at most one child, the ListAdapter's view.
			FrameLayout cell = new FrameLayout(parent.getContext());
			cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			return new ViewHolder(cell) {
			};
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			FrameLayout cell = (FrameLayout) holder.itemView;
			// The cell's current child becomes convertView; on the first bind it is null.
			View old = cell.getChildCount() > 0 ? cell.getChildAt(0) : null;
			View view = adapter.getView(position, old, cell);
			// If getView reused convertView, the cell stays as it is; otherwise its child is
			// swapped.
			if (view != old) {
				cell.removeAllViews();
				cell.addView(view);
			}
		}
	}
}
