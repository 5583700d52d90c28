package com.valrono.prirenix.view.pulltozoomview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Holds a scrolling root view. When the root view is at its top and the finger pulls down, the
 * header grows with the pull (at half the finger's distance) and springs back on release.
 */
public abstract class PullToZoomBase<T extends View> extends LinearLayout {

    private static final float FRICTION = 2.0f;

    protected T mRootView;

    private boolean isZoomEnabled = true;
    private boolean isZooming;
    private boolean isBeingDragged;
    private float mInitialY, mLastY, mLastX;
    private int mTouchSlop;

    private OnPullZoomListener onPullZoomListener;

    public PullToZoomBase(Context context) {
        this(context, null);
    }

    public PullToZoomBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRootView = createRootView(context, attrs);
        addView(mRootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRootView(Context context, AttributeSet attrs);

    /**
     * Whether the root view shows its top, so that a pull down zooms the header.
     */
    protected abstract boolean isReadyForPullStart();

    /**
     * newScrollValue is 0 or negative: the header grows by its absolute value.
     */
    protected abstract void pullHeaderToZoom(int newScrollValue);

    /**
     * Returns the header to its own height.
     */
    protected abstract void smoothScrollToTop();

    public void setZoomEnabled(boolean isZoomEnabled) {
        this.isZoomEnabled = isZoomEnabled;
    }

    public void setOnPullZoomListener(OnPullZoomListener onPullZoomListener) {
        this.onPullZoomListener = onPullZoomListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!isZoomEnabled) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = mLastY = event.getY();
                mLastX = event.getX();
                isBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a mostly vertical pull down past the touch slop, from the top, is taken.
                if (!isBeingDragged && isReadyForPullStart()) {
                    float dy = event.getY() - mLastY;
                    float dx = event.getX() - mLastX;
                    if (dy > mTouchSlop && dy > Math.abs(dx)) {
                        mInitialY = mLastY = event.getY();
                        isBeingDragged = true;
                    }
                }
                break;
        }
        return isBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isZoomEnabled || !isBeingDragged) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                mLastY = event.getY();
                int newScrollValue = Math.round(Math.min(mInitialY - mLastY, 0) / FRICTION);
                pullHeaderToZoom(newScrollValue);
                isZooming = true;
                if (onPullZoomListener != null) {
                    onPullZoomListener.onPullZooming(newScrollValue);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isBeingDragged = false;
                if (isZooming) {
                    smoothScrollToTop();
                    isZooming = false;
                    if (onPullZoomListener != null) {
                        onPullZoomListener.onPullZoomEnd();
                    }
                }
                break;
        }
        return true;
    }

    public interface OnPullZoomListener {
        void onPullZooming(int newScrollValue);

        void onPullZoomEnd();
    }

    public interface OnScrollViewChangedListener {
        void onInternalScrollChanged(int left, int top, int oldLeft, int oldTop);
    }
}
