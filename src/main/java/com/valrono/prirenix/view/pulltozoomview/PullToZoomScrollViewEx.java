/*
 * Builds its tree inside the ScrollView from the base class: a vertical LinearLayout holds the
 * header FrameLayout first and the content view below it. In the header, the zoom view sits at
 * index 0 behind the header view. The base class passes pull values to pullHeaderToZoom, which
 * makes the header that much taller. On release, smoothScrollToTop animates the header back to
 * mHeaderHeight. setHeaderLayoutParams must run before any pull, since it supplies that resting
 * height. Scroll changes of the inner ScrollView go to the OnScrollViewChangedListener.
 */
package com.valrono.prirenix.view.pulltozoomview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Pull-to-zoom over a ScrollView. The scroll view holds the header (zoom view behind, header view
 * in front) and below it the content view. Pulling down from the top makes the header taller, so
 * a centre-cropped zoom view scales up.
 */
public class PullToZoomScrollViewEx extends PullToZoomBase<ScrollView> {

    /**
     * Length of the spring-back animation, in milliseconds.
     */
    private static final long SCROLL_BACK_DURATION = 200;

    /**
     * The single child of the ScrollView; everything else is added to it.
     */
    private LinearLayout mRootContainer;
    private FrameLayout mHeaderContainer;
    private View mHeaderView;
    private View mZoomView;
    private View mContentView;

    /**
     * Height of the header when not pulled, from setHeaderLayoutParams.
     */
    protected int mHeaderHeight;

    private OnScrollViewChangedListener mOnScrollViewChangedListener;

    public PullToZoomScrollViewEx(Context context) {
        this(context, null);
    }

    public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRootContainer = new LinearLayout(context);
        mRootContainer.setOrientation(LinearLayout.VERTICAL);
        mHeaderContainer = new FrameLayout(context);
        mRootContainer.addView(mHeaderContainer);
        // mRootView is already set when the base constructor returns; a ScrollView takes one
        // child, so the container goes in here.
        mRootView.addView(mRootContainer);
    }

    @Override
    protected ScrollView createRootView(Context context, AttributeSet attrs) {
        return new InternalScrollView(context);
    }

    @Override
    protected boolean isReadyForPullStart() {
        // A pull can only start when the scroll view is at its very top.
        return mRootView.getScrollY() == 0;
    }

    @Override
    protected void pullHeaderToZoom(int newScrollValue) {
        // The value is 0 or negative, so subtracting grows the header: a 100 px finger pull
        // becomes -50 in the base class and turns a 300 px header into 350 px.
        setHeaderHeight(mHeaderHeight - newScrollValue);
    }

    @Override
    protected void smoothScrollToTop() {
        // Runs from the header's drawn height down to the resting height, and each frame sets the
        // height again.
        ValueAnimator animator = ValueAnimator.ofInt(mHeaderContainer.getHeight(), mHeaderHeight);
        animator.setDuration(SCROLL_BACK_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderHeight((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
        // The resting height should be a pixel size, because pullHeaderToZoom adds to it.
        lp.height = height;
        // Setting the layout params again makes the header lay out at its new height.
        mHeaderContainer.setLayoutParams(lp);
    }

    public void setHeaderLayoutParams(LinearLayout.LayoutParams layoutParams) {
        mHeaderHeight = layoutParams.height;
        mHeaderContainer.setLayoutParams(layoutParams);
    }

    public View getHeaderView() {
        return mHeaderView;
    }

    public void setHeaderView(View headerView) {
        if (mHeaderView != null) {
            // The old header view is removed first so only one stays; the new one is added last,
            // which puts it in front of the zoom view.
            mHeaderContainer.removeView(mHeaderView);
        }
        mHeaderView = headerView;
        mHeaderContainer.addView(headerView);
    }

    /**
     * The zoom view lies behind the header view.
     */
    public void setZoomView(View zoomView) {
        if (mZoomView != null) {
            mHeaderContainer.removeView(mZoomView);
        }
        mZoomView = zoomView;
        // Index 0 keeps the zoom view behind the header view even when it is set after it.
        mHeaderContainer.addView(zoomView, 0);
    }

    public void setScrollContentView(View contentView) {
        if (mContentView != null) {
            mRootContainer.removeView(mContentView);
        }
        mContentView = contentView;
        // Added after the header, so it sits below it; a replaced content view is removed first.
        mRootContainer.addView(contentView);
    }

    public void setOnScrollViewChangedListener(OnScrollViewChangedListener onScrollViewChangedListener) {
        mOnScrollViewChangedListener = onScrollViewChangedListener;
    }

    /**
     * The root scroll view; it reports its scrolling to the OnScrollViewChangedListener.
     */
    protected class InternalScrollView extends ScrollView {

        public InternalScrollView(Context context) {
            super(context);
        }

        public InternalScrollView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
            // Called after the ScrollView has handled its own scroll change.
            if (mOnScrollViewChangedListener != null) {
                mOnScrollViewChangedListener.onInternalScrollChanged(l, t, oldl, oldt);
            }
        }
    }
}
