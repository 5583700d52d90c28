/*
 * Holds a load-more list and a load-more multi-column grid inflated from one layout, and shows one
 * at a time while keeping the scroll position across a switch. Each view's load-more callback is
 * forwarded to its own listener. Both share a single loading flag, so after either fires neither
 * forwards again until setLoadMoreFinish or resetLoadMore clears it. Settings such as load-more or
 * over-scroll enabling are applied to both views together.
 */
package com.valrono.prirenix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirenix.pulltorefresh.LoadMoreListView;
import com.prirenix.pulltorefresh.LoadMoreMultiColsListView;
import com.valrono.prirenix.R;

public class ListStaggeredGridLayout extends RelativeLayout {

	private LoadMoreListView listView;
	private LoadMoreMultiColsListView gridView;
	/**
	 * Starts null, so the first showList or showGrid always performs the switch.
	 */
	private View currentShowView;
	private OnLoadMoreListener listLoadMoreListener;
	private OnLoadMoreListener gridLoadMoreListener;
	/**
	 * Set when a load-more is forwarded; it blocks further forwards from either view.
	 */
	private boolean isLoading;

	public ListStaggeredGridLayout(Context context) {
		super(context);
		init();
	}

	public ListStaggeredGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ListStaggeredGridLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ListStaggeredGridLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	private void init() {
		
		inflate(getContext(), R.layout.list_grid_layout_view, this);
		listView = (LoadMoreListView) findViewById(R.id.list_view);
		listView.setSelected(true);
		gridView = (LoadMoreMultiColsListView) findViewById(R.id.grid_view);
		gridView.setSelected(true);
		listView.setOnloadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore(ImageView noMoreDataImageView, TextView loadMoreTextView) {
				if (listLoadMoreListener != null && !isLoading) {
					isLoading = true;
					listLoadMoreListener.onLoadMore();
				}
			}
		});
		gridView.setOnloadMoreListener(new LoadMoreMultiColsListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore(ImageView noMoreDataImageView, TextView loadMoreTextView) {
				if (gridLoadMoreListener != null && !isLoading) {
					isLoading = true;
					gridLoadMoreListener.onLoadMore();
				}
			}
		});
	}
	
	/**
	 * Each view has its own adapter; a switch carries only a position, so the two adapters need
	 * items in the same order for that position to mean the same item.
	 */
	public void setListAdapter(ListAdapter adapter) {
		listView.setAdapter(adapter);
	}
	
	public void setGriAdapter(ListAdapter adapter) {
		gridView.setAdapter(adapter);
	}
	
	public void showList() {
		showList(true);
	}
	
	public void showGrid() {
		showList(false);
	}
	
	private void showList(boolean isShowList) {
		if (isShowList) {
			if (currentShowView != listView) {
				// Copies the grid's first visible position so the list opens at the same item;
				// when nothing has been shown yet this still reads from the grid.
				int curPos = gridView.getFirstVisiblePosition();
				listView.setVisibility(View.VISIBLE);
				listView.setSelection(curPos);
				gridView.setVisibility(View.GONE);
				currentShowView = listView;
			}
		}else if(!isShowList){
			if (currentShowView != gridView) {
				int curPos = listView.getFirstVisiblePosition();
				// Scrolls the grid so the list's first visible item sits flush at the top edge.
				gridView.setSelectionFromTop (curPos, 0);
				listView.setVisibility(View.GONE);
				gridView.setVisibility(View.VISIBLE);
				currentShowView = gridView;
			}
		}
	}
	
	public View getCurrentShowView() {
		return currentShowView;
	}
	
	public void setListLoadMoreListener(
			OnLoadMoreListener listLoadMoreListener) {
		this.listLoadMoreListener = listLoadMoreListener;
	}
	
	public void setGridLoadMoreListener(
			OnLoadMoreListener gridLoadMoreListener) {
		this.gridLoadMoreListener = gridLoadMoreListener;
	}
	
	/**
	 * Must be called when a forwarded load ends; until then the shared flag suppresses every later
	 * load-more request from both views.
	 */
	public void setLoadMoreFinish(boolean isLoadMore, boolean isSuccess) {
		isLoading = false;
		listView.setLoadMoreComplete(isLoadMore, isSuccess);
		gridView.setLoadMoreComplete(isLoadMore, isSuccess);
	}
	
	public void setLoadMoreEnable(boolean enable) {
		listView.setLoadMoreEnable(enable);
		gridView.setLoadMoreEnable(enable);
	}
	
	public void setTopOverScrollEnable(boolean enable) {
		listView.setTopOverScrollEnable(enable);
		gridView.setTopOverScrollEnable(enable);
	}
	
	public void setBottomOverScrollEnable(boolean enable) {
		listView.setBottomOverScrollEnable(enable);
		gridView.setBottomOverScrollEnable(enable);
	}
	
	/**
	 * Clears the loading flag just as setLoadMoreFinish does, and resets load-more state on both
	 * views.
	 */
	public void resetLoadMore() {
		isLoading = false;
		listView.loadMoreReset();
		gridView.loadMoreReset();
	}
	
	public interface OnLoadMoreListener {
		public void onLoadMore();
	}
}
