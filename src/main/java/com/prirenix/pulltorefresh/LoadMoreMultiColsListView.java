package com.prirenix.pulltorefresh;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirenix.common.familiarrecyclerview.RecyclerViewUtils;
import com.prirenix.common.overscroll.OverScrollMultiColsListView;

/**
 * Staggered grid that asks its OnLoadMoreListener for the next page when its end comes into view,
 * with the load state in a footer across all columns (LoadMoreFooter). After each load the caller
 * reports the result with setLoadMoreComplete.
 */
public class LoadMoreMultiColsListView extends OverScrollMultiColsListView {

	public interface OnLoadMoreListener {
		void onLoadMore(ImageView noMoreDataImageView, TextView loadMoreTextView);
	}

	private LoadMoreFooter footer;
	private RecyclerViewUtils.WrapAdapter wrapAdapter;
	private OnLoadMoreListener onLoadMoreListener;

	public LoadMoreMultiColsListView(Context context) {
		super(context);
		init(context);
	}

	public LoadMoreMultiColsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LoadMoreMultiColsListView(Context context, AttributeSet attrs, int defStyle) {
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
		addOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// Also called after each layout, so a short list asks at once.
				if (!canScrollVertically(1) && wrapAdapter != null && wrapAdapter.getInnerItemCount() > 0) {
					loadMore();
				}
			}
		});
	}

	/**
	 * Adds the footer after the adapter's items.
	 */
	@Override
	public void setAdapter(RecyclerView.Adapter adapter) {
		wrapAdapter = new RecyclerViewUtils.WrapAdapter(adapter);
		wrapAdapter.setFooterView(footer);
		super.setAdapter(wrapAdapter);
	}

	private void loadMore() {
		if (onLoadMoreListener != null && footer.startLoad()) {
			onLoadMoreListener.onLoadMore(footer.noMoreDataImageView, footer.loadMoreTextView);
		}
	}

	public void setOnloadMoreListener(OnLoadMoreListener listener) {
		onLoadMoreListener = listener;
	}

	public void setLoadMoreEnable(boolean enable) {
		footer.setEnable(enable);
	}

	/**
	 * Ends the running load. With hasMore false no further page is asked for; with success false
	 * the footer offers a retry on tap.
	 */
	public void setLoadMoreComplete(boolean hasMore, boolean success) {
		footer.complete(hasMore, success);
	}

	public void loadMoreReset() {
		footer.reset();
	}
}
