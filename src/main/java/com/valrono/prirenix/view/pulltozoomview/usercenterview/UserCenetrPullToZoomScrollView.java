/*
 * A pull-to-zoom scroll view for the user center screen that decides, on each vertical move,
 * whether the outer scroll view or an inner list or scroll view gets the gesture. The host
 * supplies the inner AbsListView or ScrollView and the title and status bar heights. The internal
 * scroll view compares the finger's travel since ACTION_DOWN with the touch slop and with how far
 * the header can still scroll. With no inner view set, interception is left to the base class.
 */
package com.valrono.prirenix.view.pulltozoomview.usercenterview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ScrollView;

import com.valrono.prirenix.R;
import com.valrono.prirenix.view.pulltozoomview.PullToZoomScrollViewEx;

/**
 * 个人中心的视差ScrollView
 */

public class UserCenetrPullToZoomScrollView extends PullToZoomScrollViewEx {
    public UserCenetrPullToZoomScrollView(Context context) {
        super(context);
    }

    /**
     * Inner scrolling views consulted when intercepting; if both are set, the list is checked and
     * the scroll view is ignored.
     */
    private AbsListView absListView;
    private ScrollView scrollView;

    public UserCenetrPullToZoomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected ScrollView createRootView(Context context, AttributeSet attrs) {
        // Replaces the base root with the custom internal scroll view so its interception rules
        // apply; fillViewport stretches the content to at least the viewport height.
        ScrollView scrollView = new UserInternalScrollView(context, attrs);
        scrollView.setId(R.id.scrollview);
        scrollView.setFillViewport(true);
        return scrollView;
    }

    /**
     * Title bar height, subtracted from the header height to find the scroll offset at which the
     * header is fully hidden under the title.
     */
    private int titileHeight;


    public void setTitileHeight(int titleHeight) {
        this.titileHeight = titleHeight;
    }

    public AbsListView getAbsListView() {
        return absListView;
    }


    private float statusBarHeight;

    public void setStatusBarHeight(int statusBarHeight) {
        this.statusBarHeight = statusBarHeight;
    }


    @Override
    public void setScrollContentView(View contentView) {
        super.setScrollContentView(contentView);
    }

    public void setAbsListView(AbsListView absListView) {
        this.absListView = absListView;
    }


    public void setSctollView(ScrollView scrollView) {
        this.scrollView = scrollView;
    }


    class UserInternalScrollView extends PullToZoomScrollViewEx.InternalScrollView {


        private int touchSlop;

        public UserInternalScrollView(Context context) {
            super(context);
            init();
        }


        public UserInternalScrollView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        private void init() {
            touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        }


        @Override
        protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
            // Returning 0 stops the scroll view from scrolling by itself to bring a focused child
            // rectangle on screen.
            return 0;
        }

        private boolean intercept;
        private float downY, downX;


        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {

            if (absListView == null && scrollView == null) {

                return super.onInterceptTouchEvent(ev);
            } else {
                int action = ev.getAction();

                // Only ACTION_MOVE decides interception here; ACTION_DOWN records the start point
                // that later moves measure travel from, and the other actions defer to the base
                // class.
                switch (action) {
                    case MotionEvent.ACTION_MOVE:
                        if (absListView != null) {
                            intercept = shouldListIntercept(ev.getY());
                        } else if (scrollView != null) {
                            intercept = shouldScrollIntercept(ev.getY());
                        }
                        return intercept;
                    case MotionEvent.ACTION_UP:

                        break;
                    case MotionEvent.ACTION_DOWN:
                        downY = ev.getY();
                        downX = ev.getX();

                        break;
                    case MotionEvent.ACTION_CANCEL:
                        break;
                }
                return super.onInterceptTouchEvent(ev);
            }

        }


        /***
         * 是否拦截
         *
         * @param currentY
         * @return
         */
        private boolean shouldListIntercept(float currentY) {
            boolean flag = false;
            // delta is positive when the finger moves up: downY 500 and currentY 480 give 20,
            // which counts as an upward drag when the touch slop is 16.
            float delta = downY - currentY;
            if (delta >= touchSlop) {

                // On an upward drag, the outer view takes the gesture until the header has
                // scrolled away. For a header of 600 with a status bar of 50 and a title of 100,
                // it intercepts while getScrollY() is below 450.
                flag = mHeaderHeight - statusBarHeight - titileHeight > getScrollY() ? true : false;

            } else if (delta <= -touchSlop) {
                // On a downward drag, an empty list lets the outer view take the gesture.
                // Otherwise it does so only when the list's first item is flush with its top
                // padding and the outer view is not already at its top.
                if (absListView.getChildCount() <= 0) {
                    flag = true;
                } else if (absListView.getFirstVisiblePosition() == 0) {
                    View firstVisibleItemView = absListView.getChildAt(0);
                    flag = firstVisibleItemView.getTop() == absListView.getPaddingTop() && getScrollY() != 0 ? true : false;

                }

            }
            // Travel inside the slop in either direction leaves flag false, so small moves reach
            // the child.
            return flag;
        }

        private boolean shouldScrollIntercept(float currentY) {
            boolean falg = false;

            float delta = downY - currentY;
            if (delta >= touchSlop) {

                falg = mHeaderHeight - statusBarHeight - titileHeight > getScrollY() ? true : false;

            } else if (delta <= -touchSlop) {
                // On a downward drag, the outer view takes over only when the inner scroll view is
                // at its top.
                falg = scrollView.getScrollY() > 0 ? false : true;

            }
            return falg;
        }

    }

}
