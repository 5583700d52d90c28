/*
 * Custom layout that places a header, a content area and an optional title bar around a
 * ScrollableLayout, and animates them as the header collapses. A custom attribute decides whether
 * status-bar height is reserved, and this must be read before the height is computed. On each
 * scroll, the title bar and status-bar background fade in from a configurable base color, the
 * title text fades in, and the header's first child can fade out 2.5 times as fast. Measurement
 * sizes the header and title bar first so the ScrollableLayout's scroll limit is known before the
 * normal measure pass.
 */
package com.valrono.prirenix.view.scrollable;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.valrono.prirenix.R;
import com.valrono.prirenix.utlis.CommonUtils;

/**
 * 1.如果是系头标题栏,和viewpager这种,需要拿到viewpager,调用setScrollableContainer
 * 2.如果是其他fragment,那么就是直接在底部加个scrollview,,设置setScrollableView就可以了
 * 3.如果viewpager和scrollview混合,需要拿到scrollview,调用setScrollableView
 */
public class ScrollableTitleView extends RelativeLayout implements ScrollableHelper.ScrollableContainer {
    private int measuredHeight = 0;
    private RelativeLayout headerView;
    private RelativeLayout contentView;
    private View scrollableView;
    private ScrollableLayout scrollableLayout;
    private View statusBarBg;
    private View titleView;
    private TextView titleNameView;
    private ScrollableLayout.OnScrollListener scrollListener;
    /**
     * 是否变换悬浮栏背景状态
     */
    private boolean floatBarBgChangeable;
    /**
     * 是否变换头布局背景状态
     */
    private boolean headerViewBgChangeable;
    /**
     * 状态栏高度
     */
    private int statusBarHeight;
    /**
     * 透明色
     */
    private int whiteTransparent = 0xffffff;
    /**
     * 悬浮栏颜色
     */
    private int floatBarBgColor = whiteTransparent;
    /**
     * 标题颜色
     */
    private int titleTextColor = whiteTransparent;
    /**
     * 是否使用状态栏
     */
    private boolean withStatusBar = true;
    /**
     * Created lazily for the header's first child and reused. It is only used below API 14, where
     * View.setAlpha is unavailable.
     */
    private ObjectAnimator animator;

    public ScrollableTitleView(Context context) {
        super(context);
        init(null);
    }

    public ScrollableTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ScrollableTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public ScrollableTitleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // Reads titleWithStatusBar, defaulting to true, before getStatusBarHeight runs, because
        // that method depends on it.
        if (attrs != null) {//自定义属性处理
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.ScrollableTitleView);
            withStatusBar = array.getBoolean(R.styleable.ScrollableTitleView_titleWithStatusBar, true);
            array.recycle();
        }
        statusBarHeight = getStatusBarHeight();
        inflate(getContext(), R.layout.scrollable_title_view, this);
        headerView = (RelativeLayout) findViewById(R.id.header_view);
        statusBarBg = findViewById(R.id.title_status_bar_bg);
        contentView = (RelativeLayout) findViewById(R.id.content_view);
        scrollableLayout = (ScrollableLayout) findViewById(R.id.scrollable_view);
        scrollableLayout.setOnScrollListener(new ScrollableLayout.OnScrollListener() {
            @Override
            public void onScroll(int currentY, int maxY) {
                changeFloatBarBg(currentY, maxY);
                changeHeaderViewBg(currentY, maxY);
                if (scrollListener != null) {
                    scrollListener.onScroll(currentY, maxY);
                }
            }
        });
        scrollableLayout.getHelper().setCurrentScrollableContainer(this);
    }

    private void changeHeaderViewBg(int currentY, int maxY) {
        // The header fades 2.5 times as fast as the collapse. A ratio of 0.2 gives alpha 0.5, and
        // from a ratio of 0.4 on it is clamped to fully transparent.
        float percent = 1 - ((float) currentY / maxY) * 2.5f;//以2.5倍的速率透明
        if (percent < 0) {
            percent = 0;
        }
        if (headerViewBgChangeable) {
            // Only the first child added through setHeaderView is faded. Other children and the
            // header background stay as they are.
            View childView = headerView.getChildAt(0);
            if (childView != null) {
                if (Build.VERSION.SDK_INT >= 14) {
                    childView.setAlpha(percent);
                } else {
                    changeWithAnim(childView, percent);
                }
            }
        }
    }

    private void changeWithAnim(View childView, float percent) {
        if (animator == null) {
            animator = getAnimator(childView);
        }
        if (animator != null) {
            animator.setFloatValues(percent);
            animator.start();
        }
    }

    private ObjectAnimator getAnimator(View childView) {
        ObjectAnimator animator = new ObjectAnimator();
        animator.setPropertyName("alpha");
        animator.setTarget(childView);
        // Zero duration, so each start applies the new alpha at once, as setAlpha does on newer
        // APIs.
        animator.setDuration(0);
        return animator;
    }

    private void changeFloatBarBg(int currentY, int maxY) {
        float percent = (float) currentY / maxY;
        //alpha值左移24位,作为颜色的alpha通道
        int afterRight25 = ((int) (255 * percent)) << 24;
        if (floatBarBgChangeable) {
            // The OR supplies only the alpha bits. The base color's own alpha byte is kept
            // wherever it is already set.
            int argb = floatBarBgColor;//默认为白色
            argb = argb | afterRight25;
            statusBarBg.setBackgroundColor(argb);
            if (titleView != null) {
                titleView.setBackgroundColor(argb);
            }
        }
        //标题文字随滑动改变透明度
        if (titleNameView != null) {
            int argb = afterRight25 | titleTextColor;
            titleNameView.setTextColor(argb);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int titleViewHeight = 0;
        if (titleView != null) {
            // A height spec of 0 is UNSPECIFIED, so the title bar and header get their natural
            // heights. maxY then leaves the status bar and title bar showing once the header is
            // collapsed.
            measureChildWithMargins(titleView, widthMeasureSpec, 0, 0, 0);
            titleViewHeight = titleView.getMeasuredHeight();
        }
        measureChildWithMargins(headerView, widthMeasureSpec, 0, 0, 0);
        int maxY = headerView.getMeasuredHeight() - statusBarHeight - titleViewHeight;
        // Set before super.onMeasure so the ScrollableLayout is measured with the current limit.
        scrollableLayout.setMaxY(maxY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        //保证statusBarBg的高度和statusBar一样
        if (measuredHeight != getMeasuredHeight()) {
            ViewGroup.LayoutParams params = statusBarBg.getLayoutParams();
            params.height = statusBarHeight;//根据控件高度固定宽高
            params.width = statusBarBg.getMeasuredWidth();
            statusBarBg.setLayoutParams(params);
            measuredHeight = getMeasuredHeight();
            if (titleView != null) {
                RelativeLayout.LayoutParams lp = (LayoutParams) titleView.getLayoutParams();
                lp.topMargin = statusBarHeight;
                titleView.setLayoutParams(lp);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * 设置头部
     */
    public void setHeaderView(View childView) {
        headerView.addView(childView);
    }

    /**
     * 设置头布局背景
     */
    public void setHeaderViewBg(int bgRes) {
        headerView.setBackgroundResource(bgRes);
    }

    public void setContentView(View contentView) {
        this.contentView.addView(contentView);
    }

    /**
     * 当是单页的时候就可以设置滑动的view. 多页用setScrollableContainer实现
     */
    public void setScrollableView(View scrollableView) {
        this.scrollableView = scrollableView;
    }

    /**
     * The new color is applied at once only when a title bar is set. Otherwise it serves as the
     * base for the scroll fade.
     */
    public void setFloatBarBgColor(int color) {
        this.floatBarBgColor = color;

        if (titleView != null) {
            titleView.setBackgroundColor(color);
            statusBarBg.setBackgroundColor(color);
        }
    }

    public void setTitleTextColor(int color) {
        this.titleTextColor = color;
        if (titleNameView != null) {
            titleNameView.setTextColor(color);
        }
    }

    @Override
    public View getScrollableView() {
        return scrollableView;
    }

    public ScrollableLayout getScrollableLayout() {
        return scrollableLayout;
    }

    /**
     * 根据版本获取状态栏高度
     */
    private int getStatusBarHeight() {
        // Returns 0 when the attribute turns the status bar off or below API 19, so no top space
        // is reserved.
        if (withStatusBar && Build.VERSION.SDK_INT >= 19) {
            return CommonUtils.getStatusBarHeight(getContext());
        } else {
            return 0;
        }
    }

    /**
     * 设置需会自动展开的点击区域,在onclick监听中,执行此方法即可,高度是要上拉的高度
     */
    public void setClickHeadExpand(int clickTop) {
        scrollableLayout.setClickHeadExpand(clickTop);
    }

    /**
     * 头布局背景是否随着滑动改变状态
     */
    public void setHeaderViewBgChangeable(boolean headerViewBgChangeable) {
        this.headerViewBgChangeable = headerViewBgChangeable;
    }

    /**
     * 设置标题栏
     *
     * @param titleView     标题栏
     * @param titleNameView 标题
     */
    public void setTitleView(View titleView, TextView titleNameView) {
        this.titleView = titleView;
        this.titleNameView = titleNameView;
        addView(titleView);
        // Applies the not-yet-scrolled state, with alpha 0. If maxY is still 0, the float division
        // gives NaN, which casts to 0, so the result is the same.
        changeFloatBarBg(0, scrollableLayout.getMaxY());
    }

    public void setOnScrollListener(ScrollableLayout.OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setStatusBarBg(int color) {
    }

    /**
     * 设置标题栏颜色是否随着滑动改变
     */
    public void setFloatBarBgChangeable(boolean floatBarBgChangeable) {
        this.floatBarBgChangeable = floatBarBgChangeable;
    }

    /**
     * 设置具体的滑动容器,以保证页面的正确滑动
     */
    public void setScrollableContainer(ScrollableHelper.ScrollableContainer scrollableContainer) {
        // Replaces this view as the container the ScrollableLayout asks for its scrollable view.
        // Use it when pages switch, for example in a ViewPager.
        scrollableLayout.getHelper().setCurrentScrollableContainer(scrollableContainer);
    }

}
