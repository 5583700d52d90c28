package com.prirenix.pulltorefresh.loadmore;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.prirenix.common.familiarrecyclerview.RecyclerViewUtils;
import com.prirenix.pulltorefresh.LoadMoreFooter;

/**
 * RecyclerView that asks its OnLoadMoreListener for the next page when its last item comes into view,
 * with the load state in a footer across all columns (LoadMoreFooter). After each load the caller
 * reports the result with onLoadMoreCompleted. RecyclerViewUtils.setHeaderView works on it.
 */
public class LoadMoreRecyclerView extends RecyclerView {

	private LoadMoreFooter footer;
	private RecyclerViewUtils.WrapAdapter wrapAdapter;
	private OnLoadMoreListener loadMoreListener;

	public LoadMoreRecyclerView(Context context) {
		super(context);
		init(context);
	}

	public LoadMoreRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LoadMoreRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		footer = new LoadMoreFooter(context, new Runnable() {
			@Override
			public void run() {
				loadMore();
			}
		});
		// Added, not set, so setOnScrollListener stays free for the callers.
		addOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// Also called after each layout, so a short list asks at once. It asks once the last
				// item (before the footer) is laid out: a staggered grid's scroll range is an estimate.
				if (wrapAdapter != null && wrapAdapter.getInnerItemCount() > 0
						&& findViewHolderForAdapterPosition(wrapAdapter.getItemCount() - 2) != null) {
					loadMore();
				}
			}
		});
	}

	/**
	 * Adds the footer after the adapter's items.
	 */
	@Override
	public void setAdapter(Adapter adapter) {
		wrapAdapter = new RecyclerViewUtils.WrapAdapter(adapter);
		wrapAdapter.setFooterView(footer);
		super.setAdapter(wrapAdapter);
	}

	/**
	 * A grid manager gets header and footer across all its columns.
	 */
	@Override
	public void setLayoutManager(LayoutManager layout) {
		super.setLayoutManager(layout);
		if (wrapAdapter != null) {
			wrapAdapter.spanHeaderAndFooter(layout);
		}
	}

	private void loadMore() {
		if (loadMoreListener != null && footer.startLoad()) {
			loadMoreListener.onLoadMore();
		}
	}

	public void setLoadMoreListener(OnLoadMoreListener listener) {
		loadMoreListener = listener;
	}

	public void setLoadMoreEnable(boolean enable) {
		footer.setEnable(enable);
	}

	/**
	 * Ends the running load. With hasMore false no further page is asked for; with success false
	 * the footer offers a retry on tap.
	 */
	public void onLoadMoreCompleted(boolean success, boolean hasMore) {
		footer.complete(hasMore, success);
	}
}
