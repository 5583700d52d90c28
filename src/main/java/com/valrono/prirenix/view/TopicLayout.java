/*
 * Lays out a topic page as a custom ScrollView holding a vertical column of a header and a content
 * view, with a status-bar background strip and a title bar stacked above it. Each scroll change is
 * turned into a ratio of the offset to headerHeight - titleHeight - statusBarHeight; that ratio
 * sets the title bar and status-bar alpha and the topic name's alpha. setView and setTitleView
 * need to run before the first measure and layout, because onMeasure reads contentView and
 * onLayout reads titleView without null checks. setAbsListView hands an inner list to the scroll
 * view so that it can decide which of the two takes vertical drags.
 */
package com.valrono.prirenix.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.valrono.prirenix.R;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.Log;

/** 话题布局 */
public class TopicLayout extends FrameLayout {
    private static final String TAG = TopicLayout.class.getSimpleName();
    /** 封装的ScrollView */
    private TopicScrollView mScrollView;
    /** 根布局 */
    private LinearLayout rootView;
    /** 头布局 */
    private View headerView;
    /** 头布局高度 */
    private int headerHeight;
    /**
     * Height of the title bar; it is subtracted from the scroll range and from the list height.
     */
    private int titleHeight;
    /** 内容布局 */
    private View contentView;
    /**
     * Extra height subtracted from the inner list's measured height.
     */
    private int barHeight;
    /** ListView */
    private AbsListView absListView;
    private int statusBarHeight;
    private View statusBarBg;
    private ObjectAnimator animator;
    private View topicNameTv;
    private View backView;
    private View titleView;
    private ScrollView scrollView;
    /**
     * Full horizontal shift of the style view, reached when the ratio is 1.
     */
    private float totleTransX;
    private View styleChooseView;

    public TopicLayout(Context context) {
        super(context);
        init();
    }

    public TopicLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TopicLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        rootView = new LinearLayout(getContext());
        rootView.setOrientation(LinearLayout.VERTICAL);
        mScrollView = new TopicScrollView(getContext());
        mScrollView.setOverScrollMode(OVER_SCROLL_NEVER);
        mScrollView.addView(rootView);
        mScrollView.setVerticalScrollBarEnabled(false);
        addView(mScrollView);
        mScrollView.setOnScrollListenner(new TopicScrollView.OnScrollListenner() {
            @Override
            public void onScroll(int l, int t, int oldl, int oldt) {
                // With headerHeight 600, titleHeight 100 and statusBarHeight 50 the range is 450,
                // so a scroll of 225 gives ratio 0.5.
                changeTitleColor(headerHeight - titleHeight - statusBarHeight, t);
                changeTopicNameAlpha(headerHeight - titleHeight - statusBarHeight, t);
            }

        });
        // This is 0 below KitKat, which collapses the status-bar strip and removes it from every
        // offset.
        statusBarHeight = getStatusBarHeight();
        statusBarBg = new View(getContext());
        ViewGroup.LayoutParams statusBarParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
        statusBarBg.setLayoutParams(statusBarParams);
        // Starts fully transparent until the first scroll sets a color.
        statusBarBg.setBackgroundColor(0);
        addView(statusBarBg);
        // One reusable zero-duration animator applies the topic name's alpha at once on every
        // scroll event.
        animator = new ObjectAnimator();
        animator.setPropertyName("alpha");
        animator.setDuration(0);
    }// ==========初始化完毕=============



    /**
     * 改变 话题名称
     * 
     * @param totleHeight
     * @param currentHeight
     */
    private void changeTopicNameAlpha(int totleHeight, int currentHeight) {
        float ratio = (float) currentHeight / (float) totleHeight;
        // The shared animator is retargeted each time, because topicNameTv only exists after
        // setTitleView.
        animator.setTarget(topicNameTv);
        animator.setFloatValues(ratio);
        animator.start();
    }

    /**
     * 改变 标题栏颜色
     * 
     * @param totleHeight
     * @param currentHeight
     */
    private void changeTitleColor(int totleHeight, int currentHeight) {
        float ratio = (float) currentHeight / (float) totleHeight;
        int color = this.getResources().getColor(R.color.theme_red_transparent);
        // At ratio 0.5 the alpha byte becomes 127, and it is ORed over whatever alpha bits the
        // resource color already carries.
        float opa = ratio * 255;
        int opaInt = (int) opa;
        color = color | (opaInt << 24);
        titleView.setBackgroundColor(color);
        statusBarBg.setBackgroundColor(color);
    }

    /**
     * 改变 风格view 位置
     * 
     * @param totleHeight
     * @param currnetHeight
     */
    private void changeStyleViewPosition(float totleHeight, float currnetHeight) {
        float ratio = currnetHeight / totleHeight;
        // The style view slides in proportion to the scroll, for example halfway through the range
        // gives half of totleTransX.
        float translationX = totleTransX * ratio;
        if (styleChooseView != null) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(styleChooseView, "translationX", translationX).setDuration(0);
            animator.start();
        }
    }

    /**
     * 获取状态栏高度
     */
    private int getStatusBarHeight() {
        int statusBarHeight = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusBarHeight = CommonUtils.getStatusBarHeight(getContext());
        }
        return statusBarHeight;
    }

    /**
     * 改变 返回键 alpha
     * 
     * @param totleHeight
     * @param currnetHeight
     */
    private void changeBackViewAlph(float totleHeight, float currnetHeight) {
        if (backView != null) {
            float ratio = currnetHeight / totleHeight;
            // The back view is revealed once the ratio turns positive, but it stays disabled until
            // the ratio is exactly 1.
            if (ratio > 0) {
                backView.setVisibility(View.VISIBLE);
            }
            ObjectAnimator.ofFloat(backView, "alpha", ratio).setDuration(0).start();
            if (ratio == 1) {
                backView.setEnabled(true);
            } else {
                backView.setEnabled(false);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Every child is measured with EXACTLY specs chosen here, and their own layout params are
        // ignored.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        if (mScrollView != null) {
            measureView(mScrollView, width, height);
        }
        if (rootView != null) {
            // The column is taller than the viewport by headerHeight - titleHeight -
            // statusBarHeight, which makes the maximum scroll equal the range used for the fades
            // and keeps the ratios within 0 to 1.
            measureView(rootView, width, headerHeight + height - titleHeight - statusBarHeight);
        }
        if (headerView != null) {
            measureView(headerView, width, headerHeight);
        }
        if (contentView != null) {
            // This needs headerView to be set already, and it gives the content a full viewport of
            // height below the header.
            measureView(contentView, width, headerView.getMeasuredHeight() + height);
        }
        if (titleView != null) {
            measureView(titleView, width, titleHeight);
        }
        if (statusBarBg != null) {
            measureView(statusBarBg, width, statusBarHeight);
        }
        if (absListView != null) {
            // The list fills the viewport below the pinned title and status bar, minus barHeight.
            measureView(absListView, width, height - barHeight - titleHeight - statusBarHeight);
        }
        Log.i(TAG, "====contentView====" + contentView.getMeasuredHeight() + "=====" + contentView.getMeasuredWidth());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // FrameLayout places the title at the top, so it is moved here to sit just below the
        // status-bar strip.
        titleView.layout(0, statusBarHeight, getMeasuredWidth(), statusBarHeight + titleView.getMeasuredHeight());
    }

    private void measureView(View v, int width, int height) {
        int widthMode = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int heightMode = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        v.measure(widthMode, heightMode);
    }

    /** 设置布局View */
    public void setView(View headerView, int headerHeight, View contentView, int barHeight) {
        this.headerView = headerView;
        this.headerHeight = headerHeight;
        this.contentView = contentView;
        this.barHeight = barHeight;
        // Order matters: the header goes above the content in the vertical column.
        rootView.addView(headerView);
        rootView.addView(contentView);
    }

    public void setTitleView(View view, int height) {
        titleView = view;
        titleHeight = height;
        // Added after the scroll view and the status-bar strip, so it draws on top of both.
        addView(titleView);
        // The scroll view compares its offset with this height when deciding whether to steal
        // upward drags.
        mScrollView.setmTitleHeight(height);
        // This child of the title view is the one whose alpha follows the scroll.
        topicNameTv = titleView.findViewById(R.id.name_title);
    }

    /**
     * 封装的ScrollView
     * 
     */
    private static class TopicScrollView extends ScrollView {
        private AbsListView absListView;
        private float downY;
        private int touchSlop;
        private float downX;
        private boolean intercept;
        private int mTitleHeight;

        private OnScrollListenner onScrollListenner;
        private int statusBarHeight;

        public void setAbsListView(AbsListView absListView) {
            this.absListView = absListView;
        }

        public TopicScrollView(Context context) {
            super(context);
            init();
        }

        public void setmTitleHeight(int mTitleHeight) {
            this.mTitleHeight = mTitleHeight;
        }

        private void init() {
            touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            statusBarHeight = CommonUtils.getStatusBarHeight(getContext());
        }

        /**
         * Only sets its own size; TopicLayout measures the child column explicitly.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int height = MeasureSpec.getSize(heightMeasureSpec);
            int width = MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(width, height);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // Without an inner list, ScrollView's normal interception applies.
            if (absListView == null) {
                return super.onInterceptTouchEvent(ev);
            }
            switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                downX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Each move is judged afresh against the down position, so interception can start
                // partway through a gesture.
                intercept = shouldIntercept(ev.getY());
                return intercept;
            default:
                break;
            }
            return super.onInterceptTouchEvent(ev);
        }

        /**
         * 是否拦截
         * 
         * @param y
         * @return
         */
        private boolean shouldIntercept(float y) {
            // A positive value means the finger moved up; for example, a down at 500 and a move to
            // 490 give 10, which passes a slop of 8.
            float moveY = downY - y;
            if (moveY >= touchSlop) {
                // Upward drags are taken by the outer view only while its scroll offset is still
                // below the title height.
                return mTitleHeight > getScrollY();
            }
            if (moveY <= -touchSlop) {
                if (absListView.getChildCount() > 0) {
                    // Downward drags go to the outer view only when the list sits at its very top
                    // and the outer view is itself scrolled.
                    boolean firstItem = absListView.getFirstVisiblePosition() == 0;
                    if (firstItem) {
                        View childView = absListView.getChildAt(0);
                        if (childView.getTop() == 0) {
                            return getScrollY() != 0;
                        }

                    }
                    return false;
                }
                // 列表为空时由外层拦截
                return true;
            }
            // Movement within the slop is left to the child.
            return false;
        }

        @Override
        protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
            // Returning 0 keeps ScrollView from jumping to bring a focused or resized child into
            // view.
            return 0;
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
            if (onScrollListenner != null) {
                // This drives the title and topic name fades in TopicLayout.
                onScrollListenner.onScroll(l, t, oldl, oldt);
            }
        }

        public void setOnScrollListenner(OnScrollListenner onScrollListenner) {
            this.onScrollListenner = onScrollListenner;
        }

        public interface OnScrollListenner {
            public void onScroll(int l, int t, int oldl, int oldt);
        }
    }

    /**
     * The list is kept for measuring and is also passed to the scroll view for its drag decisions.
     */
    public void setAbsListView(AbsListView listView) {
        absListView = listView;
        mScrollView.setAbsListView(listView);
    }

    public void setScrollView(ScrollView scrollView) {
        this.scrollView = scrollView;
    }



}
