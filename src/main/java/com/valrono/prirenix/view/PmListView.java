package com.valrono.prirenix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Chat list: the newest message is at the bottom and older pages load when the user scrolls to
 * the top. setLoadMoreComplete ends a load and tells whether more pages exist.
 */
public class PmListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private OnLoadMoreListener onLoadMoreListener;
	private boolean loadMoreEnable = true;
	private boolean hasMore = true;
	private boolean loading;
	private int scrollState = SCROLL_STATE_IDLE;

	public PmListView(Context context) {
		super(context);
		setOnScrollListener(this);
	}

	public PmListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public PmListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setOnScrollListener(this);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		this.onLoadMoreListener = onLoadMoreListener;
	}

	public void setLoadMoreEnable(boolean loadMoreEnable) {
		this.loadMoreEnable = loadMoreEnable;
	}

	public void setLoadMoreComplete(boolean hasMore) {
		this.hasMore = hasMore;
		loading = false;
	}

	public void scrollToBottom() {
		if (getAdapter() != null && getAdapter().getCount() > 0) {
			setSelection(getAdapter().getCount() - 1);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Only a scroll by the user loads, not the layout of a new page.
		if (firstVisibleItem == 0 && totalItemCount > 0 && scrollState != SCROLL_STATE_IDLE
				&& loadMoreEnable && hasMore && !loading && onLoadMoreListener != null) {
			loading = true;
			onLoadMoreListener.onLoadMore();
		}
	}
}
