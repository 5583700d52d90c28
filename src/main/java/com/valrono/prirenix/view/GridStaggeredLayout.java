/*
 * Hosts a staggered multi-column list and a grid, both inflated from one layout, and shows only
 * one at a time. When switching, it carries the first visible position across to the other list.
 * Each list's load-more callback is forwarded to its own OnLoadMoreListener, but one isLoading
 * flag shared by both blocks further requests until setLoadMoreFinish or resetLoadMore clears it.
 * Completion, enable and overscroll settings go to both lists so they stay in step. The staggered
 * list is shown after construction.
 */
package com.valrono.prirenix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirenix.common.stagger.internal.PLA_AbsListView;
import com.prirenix.pulltorefresh.LoadMoreGridView;
import com.prirenix.pulltorefresh.LoadMoreMultiColsListView;
import com.valrono.prirenix.R;

public class GridStaggeredLayout extends RelativeLayout {

    /**
     * The parent containers are what get toggled between visible and invisible; the lists inside
     * them keep their own state.
     */
    private View gridParent;
    private LoadMoreMultiColsListView staggerView;
    private View staggeredParent;
    private LoadMoreGridView gridView;

    /**
     * 当前显示的是哪一个View
     */
    private View currentShowView;

    /**
     * Returns staggerView or gridView; init ends by showing the staggered list, so it is never
     * null after construction.
     */
    public View getCurrentShowView() {
        return currentShowView;
    }

    private OnLoadMoreListener gridLoadMoreListener;
    private OnLoadMoreListener staggerLoadMoreListener;
    /**
     * Set by whichever list asks first, so while one request is pending neither list can start
     * another.
     */
    private boolean isLoading;

    public GridStaggeredLayout(Context context) {
        super(context);
        init();
    }

    public GridStaggeredLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GridStaggeredLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public GridStaggeredLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }


    private void init() {
        // The layout is inflated as children of this view, so the findViewById calls below search
        // those children.
        inflate(getContext(), R.layout.grid_stagger_layout, this);
        gridParent = findViewById(R.id.grid_view_parent);
        staggeredParent = findViewById(R.id.stagger_grid_parent);

        staggerView = (LoadMoreMultiColsListView) findViewById(R.id.stagger_grid);
        staggerView.setSelected(true);
        gridView = (LoadMoreGridView) findViewById(R.id.grid_view);
        gridView.setSelected(true);

        staggerView.setOnloadMoreListener(new LoadMoreMultiColsListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore(ImageView noMoreDataImageView, TextView loadMoreTextView) {
                // Without a listener, or while a load is pending, the request is ignored and
                // isLoading stays unchanged.
                if (staggerLoadMoreListener != null && isLoading == false) {
                    isLoading = true;
                    staggerLoadMoreListener.onLoadMore();
                }
            }
        });

        gridView.setOnloadMoreListener(new LoadMoreGridView.OnLoadMoreListener() {
            @Override
            public void onLoadMore(ImageView noMoreDataImageView, TextView loadMoreTextView) {
                if (gridLoadMoreListener != null && isLoading == false) {
                    isLoading = true;
                    gridLoadMoreListener.onLoadMore();
                }
            }
        });
        // currentShowView is still null, so this always runs the staggered branch and hides the
        // grid.
        showStaggered();
    }

    public void setStaggeredAdapter(ListAdapter adapter) {
        staggerView.setAdapter(adapter);
    }

    public void setGriAdapter(ListAdapter adapter) {
        gridView.setAdapter(adapter);
    }


    public void showStaggered() {
        showStaggered(true);
    }

    public void showGrid() {
        showStaggered(false);
    }

    private void showStaggered(boolean show) {
        if (show) {
            if (currentShowView != staggerView) {
                // The grid's first visible index becomes the staggered list's top item at offset
                // 0. For example, grid position 12 puts item 12 at the top.
                int curPos = gridView.getFirstVisiblePosition();
                staggeredParent.setVisibility(View.VISIBLE);
                staggerView.setSelectionFromTop(curPos, 0);
                gridParent.setVisibility(INVISIBLE);
                currentShowView = staggerView;
            }
        } else if (!show && currentShowView != gridView) {
            int curPos = staggerView.getFirstVisiblePosition();
            // The mirror of the staggered branch: the grid jumps to the staggered list's first
            // visible position before it is shown.
            gridView.setSelection(curPos);
            staggeredParent.setVisibility(View.INVISIBLE);
            gridParent.setVisibility(View.VISIBLE);
            currentShowView = gridView;
        }
    }

    public void setStaggeredLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.staggerLoadMoreListener = loadMoreListener;
    }


    public void setGridLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.gridLoadMoreListener = loadMoreListener;
    }

    public void setLoadMoreFinish(boolean hasMoreData, boolean success) {
        // isLoading is cleared before both lists are told, so the next scroll to the end can
        // request more again.
        isLoading = false;
        staggerView.setLoadMoreComplete(hasMoreData, success);
        gridView.setLoadMoreComplete(hasMoreData, success);
    }

    public void setLoadMoreEnable(boolean enable) {
        staggerView.setLoadMoreEnable(enable);
        gridView.setLoadMoreEnable(enable);
    }

    public void setTopOverScrollEnable(boolean enable) {
        staggerView.setTopOverScrollEnable(enable);
        gridView.setTopOverScrollEnable(enable);
    }

    public void setBottomOverScrollEnable(boolean enable) {
        staggerView.setBottomOverScrollEnable(enable);
        gridView.setBottomOverScrollEnable(enable);
    }

    public void resetLoadMore() {
        // Also clears the shared flag, so a pending request that never finishes does not block
        // later ones.
        isLoading = false;
        staggerView.loadMoreReset();
        gridView.loadMoreReset();
    }

    /**
     * The staggered list takes its own PLA_AbsListView listener type, while the grid takes the
     * standard AbsListView one.
     */
    public void setStaggerViewOnScrollListener(PLA_AbsListView.OnScrollListener onScrollListener) {
        staggerView.setOnScrollListener(onScrollListener);
    }

    public void setGridViewOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
        gridView.setOnScrollListener(onScrollListener);
    }

    /**
     * Single callback for either list; which list asked is told by which setter it was registered
     * with.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

}
