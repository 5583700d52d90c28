package com.prirenix.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirenix.common.overscroll.OverScrollListView;

/**
 * List that asks its OnLoadMoreListener for the next page when its last row comes into view, and
 * shows the load state in a footer (LoadMoreFooter). After each load the caller reports the result
 * with setLoadMoreComplete; no further page is asked for until then.
 */
public class LoadMoreListView extends OverScrollListView {

	public interface OnLoadMoreListener {
		void onLoadMore(ImageView noMoreDataImageView, TextView loadMoreTextView);
	}

	private LoadMoreFooter footer;
	private OnLoadMoreListener onLoadMoreListener;

	public LoadMoreListView(Context context) {
		super(context);
		init(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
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
		// Not selectable, so item click listeners never get the footer's position.
		addFooterView(footer, null, false);
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The footer is the last row; it is called on layout too, so a short list asks at once.
				if (firstVisibleItem + visibleItemCount >= totalItemCount
						&& totalItemCount > getHeaderViewsCount() + getFooterViewsCount()) {
					loadMore();
				}
			}
		});
	}

	private void loadMore() {
		if (onLoadMoreListener != null && footer.startLoad()) {
			onLoadMoreListener.onLoadMore(footer.noMoreDataImageView, footer.loadMoreTextView);
		}
	}

	public void setOnloadMoreListener(OnLoadMoreListener listener) {
		onLoadMoreListener = listener;
	}

	public OnLoadMoreListener getOnloadMoreListener() {
		return onLoadMoreListener;
	}

	/**
	 * Off, the footer is hidden and no page is asked for.
	 */
	public void setLoadMoreEnable(boolean enable) {
		footer.setEnable(enable);
	}

	/**
	 * Ends the running load; whether more pages follow stays as it was.
	 */
	public void setLoadMoreComplete() {
		footer.complete();
	}

	/**
	 * Ends the running load. With hasMore false no further page is asked for; with success false
	 * the footer offers a retry on tap.
	 */
	public void setLoadMoreComplete(boolean hasMore, boolean success) {
		footer.complete(hasMore, success);
	}

	/**
	 * Back to the start: no load running, more pages may follow.
	 */
	public void loadMoreReset() {
		footer.reset();
	}

	/**
	 * On, the footer also says when there is no more data.
	 */
	public void setFooterAlwaysShow(boolean alwaysShow) {
		footer.setAlwaysShow(alwaysShow);
	}
}
