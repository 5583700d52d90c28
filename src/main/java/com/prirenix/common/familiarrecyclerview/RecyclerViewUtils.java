/*
 * Lets a RecyclerView show a header view before its adapter's items and an optional footer after
 * them by wrapping that adapter. setHeaderView installs a WrapAdapter around the current adapter,
 * doing so only once, and stores the header in it. The wrapper shifts each position by the header
 * count before handing it to the inner adapter, and it gives header and footer two reserved view
 * types. On a GridLayoutManager, header and footer span every column through a span lookup set on
 * attach. On a StaggeredGridLayoutManager they span every column through the full-span flag, set
 * when their views attach.
 */
package com.prirenix.common.familiarrecyclerview;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

public class RecyclerViewUtils {

	/**
	 * Shows header as the first item of recyclerView, above the adapter's items, across all
	 * columns. The adapter must be set before.
	 */
	public static void setHeaderView(RecyclerView recyclerView, View header) {
		RecyclerView.Adapter adapter = recyclerView.getAdapter();
		// A second call reuses the existing wrapper and only replaces its header, so wrappers
		// never nest.
		if (!(adapter instanceof WrapAdapter)) {
			// The constructor registers an observer on the adapter, so a RecyclerView with no
			// adapter set throws NullPointerException here.
			adapter = new WrapAdapter(adapter);
			// setAdapter calls onAttachedToRecyclerView on the wrapper, which installs the grid
			// span lookup.
			recyclerView.setAdapter(adapter);
		}
		((WrapAdapter) adapter).setHeaderView(header);
	}

	/**
	 * Puts an optional header before and an optional footer after the items of another adapter,
	 * and passes that adapter's changes on.
	 */
	public static class WrapAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		/**
		 * The inner adapter must not use these two values as view types, or its items would be
		 * taken for header or footer and left unbound.
		 */
		private static final int TYPE_HEADER = Integer.MIN_VALUE;
		private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;

		private RecyclerView.Adapter adapter;
		private View header;
		private View footer;

		public WrapAdapter(RecyclerView.Adapter adapter) {
			this.adapter = adapter;
			// Every kind of inner change becomes one full refresh, so inner ranges never have to
			// be shifted by the header count.
			adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onItemRangeChanged(int positionStart, int itemCount) {
					onChanged();
				}

				@Override
				public void onItemRangeInserted(int positionStart, int itemCount) {
					onChanged();
				}

				@Override
				public void onItemRangeRemoved(int positionStart, int itemCount) {
					onChanged();
				}

				@Override
				public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
					onChanged();
				}
			});
		}

		public void setHeaderView(View header) {
			this.header = header;
			// Adding or removing the header moves every position by one, so the whole list is
			// refreshed.
			notifyDataSetChanged();
		}

		public void setFooterView(View footer) {
			this.footer = footer;
			notifyDataSetChanged();
		}

		/**
		 * Number of items of the wrapped adapter.
		 */
		public int getInnerItemCount() {
			return adapter.getItemCount();
		}

		/**
		 * This goes through getItemViewType, so it depends on the reserved types not clashing with
		 * inner ones.
		 */
		public boolean isHeaderOrFooter(int position) {
			int type = getItemViewType(position);
			return type == TYPE_HEADER || type == TYPE_FOOTER;
		}

		/**
		 * Makes header and footer span all columns of a GridLayoutManager.
		 */
		public void spanHeaderAndFooter(RecyclerView.LayoutManager manager) {
			if (manager instanceof GridLayoutManager) {
				final GridLayoutManager grid = (GridLayoutManager) manager;
				grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
					@Override
					public int getSpanSize(int position) {
						// For example, with 3 columns the header gets all 3 spans and each inner
						// item gets 1. Any lookup set on the manager earlier is replaced.
						return isHeaderOrFooter(position) ? grid.getSpanCount() : 1;
					}
				});
			}
		}

		private int headerCount() {
			return header == null ? 0 : 1;
		}

		@Override
		public int getItemCount() {
			// For example, a header, 5 inner items and a footer give 7 items: position 0 is the
			// header, positions 1 to 5 are inner items 0 to 4, and position 6 is the footer.
			return headerCount() + adapter.getItemCount() + (footer == null ? 0 : 1);
		}

		@Override
		public int getItemViewType(int position) {
			if (position < headerCount()) {
				return TYPE_HEADER;
			}
			// Continuing that example, position 6 gives 6 - 1 = 5, which is at least 5, so it is
			// the footer. Without a footer, getItemCount never reaches this slot.
			if (position - headerCount() >= adapter.getItemCount()) {
				return TYPE_FOOTER;
			}
			return adapter.getItemViewType(position - headerCount());
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			if (viewType == TYPE_HEADER || viewType == TYPE_FOOTER) {
				View view = viewType == TYPE_HEADER ? header : footer;
				// Only a view without its own params gets full width and its content's height.
				if (view.getLayoutParams() == null) {
					view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
				}
				// Every holder of this type wraps the same header or footer view object. The
				// subclass exists because ViewHolder is abstract.
				return new RecyclerView.ViewHolder(view) {
				};
			}
			return adapter.onCreateViewHolder(parent, viewType);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// Header and footer have nothing to bind. Inner items get their position shifted back
			// by the header count.
			if (!isHeaderOrFooter(position)) {
				adapter.onBindViewHolder(holder, position - headerCount());
			}
		}

		@Override
		public void onAttachedToRecyclerView(RecyclerView recyclerView) {
			// Only the layout manager present when the adapter attaches gets the span lookup.
			spanHeaderAndFooter(recyclerView.getLayoutManager());
		}

		@Override
		public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
			// A staggered manager reads the full-span flag when it lays out the attached view.
			ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
			int type = holder.getItemViewType();
			// Other items keep whatever params the inner adapter gave them.
			if (params instanceof StaggeredGridLayoutManager.LayoutParams && (type == TYPE_HEADER || type == TYPE_FOOTER)) {
				((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(true);
			}
		}
	}
}
