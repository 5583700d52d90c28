package com.valrono.prirenix.view.scrollable;

import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ScrollView;

/**
 * Tells a ScrollableLayout about the inner view that scrolls below its header: whether it is at
 * its top, and hands it the rest of a fling once the header is gone.
 */
public class ScrollableHelper {

    public interface ScrollableContainer {
        View getScrollableView();
    }

    private ScrollableContainer currentScrollableContainer;

    public void setCurrentScrollableContainer(ScrollableContainer scrollableContainer) {
        this.currentScrollableContainer = scrollableContainer;
    }

    private View getScrollableView() {
        return currentScrollableContainer == null ? null : currentScrollableContainer.getScrollableView();
    }

    /**
     * True when there is no inner view or it shows its first line.
     */
    boolean isTop() {
        View view = getScrollableView();
        if (view == null) {
            return true;
        }
        if (view instanceof AdapterView) {
            AdapterView<?> adapterView = (AdapterView<?>) view;
            View first = adapterView.getChildAt(0);
            return adapterView.getFirstVisiblePosition() == 0
                    && (first == null || first.getTop() >= adapterView.getPaddingTop());
        }
        return !view.canScrollVertically(-1);
    }

    void fling(int velocityY) {
        View view = getScrollableView();
        if (view instanceof RecyclerView) {
            ((RecyclerView) view).fling(0, velocityY);
        } else if (view instanceof ScrollView) {
            ((ScrollView) view).fling(velocityY);
        } else if (view instanceof AbsListView && Build.VERSION.SDK_INT >= 21) {
            ((AbsListView) view).fling(velocityY);
        }
    }
}
