package com.valrono.prirenix.view.scrollable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * Vertical layout with a collapsible header: a drag up first scrolls this layout, up to maxY, and
 * then the inner view named by the helper; a drag down scrolls the inner view back to its top and
 * then brings the header back. Children are measured maxY taller than the layout, so the last
 * child fills the screen once the header is gone.
 */
public class ScrollableLayout extends LinearLayout {

    public interface OnScrollListener {
        void onScroll(int currentY, int maxY);
    }

    private final ScrollableHelper helper = new ScrollableHelper();
    private final Scroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private VelocityTracker velocityTracker;
    private OnScrollListener onScrollListener;
    private int maxY;
    private float downX;
    private float downY;
    private float lastY;
    private boolean dragging;
    /** True while this layout owns the gesture and the children have been sent a cancel. */
    private boolean childCancelled;
    private boolean flinging;

    public ScrollableLayout(Context context) {
        this(context, null);
    }

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public ScrollableHelper getHelper() {
        return helper;
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    public int getMaxY() {
        return maxY;
    }

    public void setMaxY(int maxY) {
        if (this.maxY != maxY) {
            this.maxY = maxY;
            scrollTo(0, getScrollY());
            requestLayout();
        }
    }

    /**
     * Pull-to-refresh may start only with the header fully shown and the inner view at its top.
     */
    public boolean canPtr() {
        return getScrollY() == 0 && helper.isTop();
    }

    /**
     * Scrolls smoothly until clickTop pixels of the header are hidden.
     */
    public void setClickHeadExpand(int clickTop) {
        int target = Math.max(0, Math.min(clickTop, maxY));
        flinging = false;
        scroller.startScroll(0, getScrollY(), 0, target - getScrollY(), 300);
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int height = MeasureSpec.getSize(heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height + maxY, MeasureSpec.EXACTLY));
        setMeasuredDimension(getMeasuredWidth(), height);
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, Math.max(0, Math.min(y, maxY)));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            onScrollListener.onScroll(t, maxY);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = y;
                lastY = y;
                dragging = false;
                childCancelled = false;
                scroller.abortAnimation();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(y - downY) > touchSlop
                        && Math.abs(y - downY) > Math.abs(ev.getX() - downX)) {
                    dragging = true;
                    lastY = y;
                }
                if (dragging) {
                    int dy = (int) (lastY - y);
                    lastY -= dy;
                    if (dy > 0 && getScrollY() < maxY || dy < 0 && getScrollY() > 0 && helper.isTop()) {
                        scrollBy(0, dy);
                        if (!childCancelled) {
                            childCancelled = true;
                            dispatchCopy(ev, MotionEvent.ACTION_CANCEL);
                        }
                        return true;
                    }
                    if (childCancelled) {
                        // The inner view takes over: it gets a fresh down here, so it does not jump.
                        childCancelled = false;
                        dispatchCopy(ev, MotionEvent.ACTION_DOWN);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean ownGesture = childCancelled;
                childCancelled = false;
                if (ownGesture && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocityY = (int) -velocityTracker.getYVelocity();
                    if (Math.abs(velocityY) > minFlingVelocity) {
                        flinging = true;
                        scroller.fling(0, getScrollY(), 0, velocityY, 0, 0, 0, Integer.MAX_VALUE);
                        postInvalidate();
                    }
                }
                velocityTracker.recycle();
                velocityTracker = null;
                if (ownGesture) {
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void dispatchCopy(MotionEvent ev, int action) {
        MotionEvent copy = MotionEvent.obtain(ev);
        copy.setAction(action);
        super.dispatchTouchEvent(copy);
        copy.recycle();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            if (flinging && y >= maxY) {
                // The header is gone: the rest of the fling goes to the inner view.
                scrollTo(0, maxY);
                helper.fling((int) scroller.getCurrVelocity());
                scroller.abortAnimation();
                return;
            }
            scrollTo(0, y);
            postInvalidate();
        }
    }
}
