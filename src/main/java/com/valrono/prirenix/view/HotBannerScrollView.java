/*
 * A horizontal scroll view that turns off an enclosing pull-to-refresh container while the user
 * drags sideways. On every layout pass it fetches the ViewConfiguration and walks up its parents
 * to the nearest PtrFrameLayout. dispatchTouchEvent records the X on ACTION_DOWN. It disables
 * refresh once the finger is more than the touch slop away horizontally, and enables it again on
 * up, cancel, or a move still within slop.
 */
package com.valrono.prirenix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.HorizontalScrollView;

import com.prirenix.pulltorefresh.PtrFrameLayout;

public class HotBannerScrollView extends HorizontalScrollView {
    private float mDownX;
    private ViewConfiguration configuration;
    private PtrFrameLayout ptrFrameLayout;

    public HotBannerScrollView(Context context) {
        super(context);
    }

    public HotBannerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HotBannerScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HotBannerScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Both the configuration and the container lookup are redone on each layout pass.
        configuration = ViewConfiguration.get(getContext());
        initPtrFrameLayout();
    }

    // 向上查找外层的下拉刷新容器
    private void initPtrFrameLayout() {
        View view = this;
        // Stops at the root view, at a detached parent, or at the first PtrFrameLayout;
        // ptrFrameLayout stays null if none is found.
        while (view.getParent() != view.getRootView()) {
            if (view.getParent() == null) {
                break;
            }
            if (view.getParent() instanceof PtrFrameLayout) {
                ptrFrameLayout = (PtrFrameLayout) view.getParent();
                break;
            }
            view = (View) view.getParent();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // 横向滑动时禁用下拉刷新
                if (Math.abs(mDownX - ev.getX()) > configuration.getScaledTouchSlop()) {
                    if (ptrFrameLayout != null) {
                        ptrFrameLayout.setPtrEnable(false);
                    }
                    // Returns early so this move does not fall through into the re-enable code
                    // below.
                    return super.dispatchTouchEvent(ev);
                }
            // A move within slop falls through here too, so refresh stays enabled until the
            // sideways drag passes the slop.
            case MotionEvent.ACTION_UP:

            case MotionEvent.ACTION_CANCEL:
                if (ptrFrameLayout != null) {
                    ptrFrameLayout.setPtrEnable(true);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
