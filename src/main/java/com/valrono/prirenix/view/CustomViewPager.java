/*
 * A ViewPager whose paging can be switched off as a whole, and which will not drag past its first
 * or last page. The slidable flag gates both touch interception and touch handling, so when it is
 * false the pager consumes no touches. onTouchEvent records the current page and the finger's X on
 * ACTION_DOWN. On each ACTION_MOVE it compares the step with the system touch slop, and drops
 * moves that would pull past an edge instead of passing them to ViewPager.
 */
package com.valrono.prirenix.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class CustomViewPager extends ViewPager {
    /**
     * 1.继承子ViewPager实现滑动冲突处理
     * 内部类滑动的时候解决ViewPager的滑动冲突
     * <p/>
     * 2.不可滑动的ViewPager
     * 当滑动时，ViewPager和内部控件都支持滑动，这样就产生了冲突。
     * 例如，当滑动到最边上的时候，再滑动则不会有任何效果.
     */
    //当前所滑动到的Page页
    private int currentPosition;
    //用于记录手指按下的X
    private int downX;
    //系统认为是滑动事件的，最小距离值。
    private int touchSlop;
    private boolean slidable = true;//可滑动的，相当于一个总控制开关

    public CustomViewPager(Context context) {
        super(context);
        init();
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    //获取系统认为是滑动事件的，最小距离值。
    private void init() {
        // The slop is already scaled for screen density, so the edge checks below use the same
        // pixel threshold ViewPager itself uses to start a drag.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // With slidable false the pager never intercepts, so child views receive the whole
        // gesture.
        return slidable == false ? false : super.onInterceptTouchEvent(ev);
    }

    /**
     * 方法名 :  setSlidable
     * 功能 : 设置是否能滑动
     * 参数 : [slidable]
     */
    public void setSlidable(boolean slidable) {
        this.slidable = slidable;
    }

    public boolean getSlidable() {
        return this.slidable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        //slidable是相当于一个大控制开关
        if (slidable) {
            switch (ev.getAction()) {
                //手指按下
                case MotionEvent.ACTION_DOWN:
                    //获取当前获取焦点的Position
                    currentPosition = getCurrentItem();
                    //第一次记录按下的位子
                    downX = (int) ev.getX();
                    break;
                //手指移动的时候
                case MotionEvent.ACTION_MOVE:
                    int moveX = (int) ev.getX();
                    // downX is overwritten with moveX right after this, so disX is the step since
                    // the previous move, not since ACTION_DOWN. For example, downX 300 then moveX
                    // 270 gives disX 30; on the last page with touchSlop 16 that move returns
                    // false.
                    int disX = downX - moveX;
                    //手指从左向右移动为负值，反之为正值
                    //记录手指每次滑动的位置
                    downX = moveX;
                    //currentPosition=0是第一页,  disX < -touchSlop :系统认为是滑动事件
                    if (currentPosition == 0 && disX < -touchSlop) {
                        //在第一页并且移动的距离大于系统认为是滑动事件的时候，返回false事件不相应
                        return false;
                    }
                    //已经在最后一页
                    else if (currentPosition == (getAdapter().getCount() - 1) && disX > touchSlop) {
                        // getAdapter() must be set by now, since the last-page test reads its
                        // count.
                        return false;
                    }
                // A move that passes both edge checks falls through to here and reaches
                // super.onTouchEvent like any other action.
                default:
                    break;
            }

            return super.onTouchEvent(ev);
        }
        // When paging is off the event is reported unconsumed, so it goes back to the parent.
        return false;
    }
}
