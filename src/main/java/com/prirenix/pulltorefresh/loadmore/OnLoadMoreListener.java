/*
 * LoadMoreRecyclerView calls onLoadMore each time its footer lets a next-page load start.
 */
package com.prirenix.pulltorefresh.loadmore;

public interface OnLoadMoreListener {

	void onLoadMore();
}
