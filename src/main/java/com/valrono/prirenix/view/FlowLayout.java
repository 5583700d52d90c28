/*
 * Lays out children left to right in rows, wrapping to a new row when the next child would pass
 * the available width. onMeasure measures the visible children once and groups them into Line
 * objects held in list, summing the rows' height into totleHeight. isMeasured keeps that grouping
 * until requestLayout or forceLayout clears it. onLayout walks the stored lines, shifts each by
 * mGravity, and stops at the first line whose bottom would pass the bottom padding. Every child in
 * a line is laid out to the height of that line's first child.
 */
package com.valrono.prirenix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.valrono.prirenix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Description   :  流式布局，超出的元素自动折到下一行
 */
public class FlowLayout extends RelativeLayout {
    private static final String TAG = "FlowLayout";

    /**
     * Possible values of mGravity, read from the third styleable attribute; LEFT is the default
     * when the attribute is absent.
     */
    private static final int LEFT = -1;
    private static final int CENTER = 0;
    private static final int RIGHT = 1;

    /**
     * 子View之间的竖直方向间距
     */
    private int verticalSpacing;

    /**
     * 子View之间的水平方向间距
     */
    private int horizontalSpacing;

    /**
     * 控件方向
     */
    private int mGravity;

    /**
     * Running width of the current line (including spacing) and total height of all lines, kept
     * across measure passes while isMeasured stays true.
     */
    private int totleWidth;
    private int totleHeight;

    /**
     * view的当前索引
     */
    private int childIndex;

    /**
     * 行集合
     */
    private List<Line> list = new ArrayList<Line>();

    /**
     * Content width without horizontal padding, set on every onMeasure and used by onLayout to
     * align lines.
     */
    private int widthSize;

    /**
     * Resolved measured height including padding; onLayout lays out no line whose bottom passes
     * this less the bottom padding.
     */
    private int heightSize;

    /**
     * 模拟不规则布局，决定是否子view是否需要测量
     */
    private boolean isMeasured;

    /**
     * 构造方法
     */
    public FlowLayout(Context context) {
        super(context);
        init(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs,
                      int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * 初始化
     */
    private void init(Context context, AttributeSet attrs) {
        // The code constructor passes null attrs, which yields the defaults below. Values are read
        // by index, so the spacing and gravity fields depend on the attribute order declared in
        // R.styleable.FlowLayout.
        TypedArray typeArry = context.obtainStyledAttributes(attrs,
                R.styleable.FlowLayout);
        verticalSpacing = (int) typeArry
                .getDimension(0, 0);
        horizontalSpacing = (int) typeArry
                .getDimension(1, 0);
        mGravity = typeArry.getInt(2, LEFT);
        typeArry.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //测量宽度
        widthSize = MeasureSpec.getSize(widthMeasureSpec)
                - getPaddingLeft() - getPaddingRight();

        // Children are grouped into lines only once until forceLayout or requestLayout clears
        // isMeasured. Later measure passes reuse the stored lines and only report the size.
        if (!isMeasured) {
            //深度测量，说明Layout的子控件未进行测量操作
            reset();  //清空布局
            //记录每行view
            Line line = new Line();
            // One line is created before the loop, so list always holds at least one (possibly
            // empty) line after measuring, even with no visible children.
            list.add(line);
            //子views的数量
            int len = getChildCount();
            //每个view的宽高
            int childWidth;
            int childHeight;
            //遍历子view
            for (int i = 0; i < len; i++) {
                View view = getChildAt(i);
                //如果子view处于隐藏
                if (view.getVisibility() == View.GONE) {
                    continue;
                }

                //提前计算子view的尺寸
                measureChild(view, widthMeasureSpec, heightMeasureSpec);
                //获得每个view的声明宽，高
                childWidth = view.getMeasuredWidth();
                childHeight = view.getMeasuredHeight();

                //开始布局
                if (childIndex == 0) {
                    // childIndex counts only measured visible children, so the first visible child
                    // sets the first line's height.
                    totleHeight = childHeight;
                }
                // Spacing is added after every child, so the test below needs width plus spacing
                // to fit. With widthSize 280 and spacing 10, children 120 and 120 reach 260 and
                // share a line; a third of 40 reaches 310 and wraps.
                totleWidth += childWidth + horizontalSpacing;
                //超过父容器的width
                if (totleWidth > widthSize) {
                    // The wrapping child starts the new line, so its height plus the vertical
                    // spacing is added to the total.
                    totleHeight = totleHeight + childHeight
                            + verticalSpacing;
                    line = new Line();
                    list.add(line);
                    line.add(view);
                    // The new line's running width starts without spacing; the next child adds its
                    // own.
                    totleWidth = childWidth;
                } else {//不超过
                    line.add(view);
                }

                childIndex++;
            }
            isMeasured = true;
        }

        // The reported width is the spec width; the height is what the lines and padding need,
        // within the spec.
        heightSize = resolveSize(totleHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        // The reported width is always the spec size, whatever the children need.
        setMeasuredDimension(widthSize + getPaddingLeft() + getPaddingRight(), heightSize);
    }

    /**
     * 清空布局
     */
    private void reset() {
        // Lines are rebuilt from scratch, and totleWidth, totleHeight and childIndex restart at zero.
        list.clear();
        totleWidth = 0;
        totleHeight = 0;
        childIndex = 0;
    }

    @Override
    public void forceLayout() {
        // Like requestLayout, clears the cached grouping so the next measure pass rebuilds the
        // lines.
        isMeasured = false;
        super.forceLayout();
    }

    @Override
    public void requestLayout() {
        // A child added, hidden or resized asks for a layout through here, so the next onMeasure
        // regroups the children into lines.
        isMeasured = false;
        super.requestLayout();
    }

    /**
     * 重新测量每一行的每个view的宽
     */
    private void reMeasure() {
        //对一行中的所有view进行宽度重新分配
        for (Line li : list) {
            //每一行的总宽度
            int lineWidth = li.getWidth();
            //每一行的view总个数
            int num = li.getNumber();
            //每个view平均增加宽的尺寸(增加就行了，多余的宽度补充在列尾，放置折行)
            int dWidth = (widthSize - lineWidth) / num;
            //遍历改行每个view
            for (int i = 0; i < num; i++) {
                //获取view
                View view = li.getItem(i);
                //宽度为原来的宽度+额外宽度
                int wMeasureSpec = MeasureSpec.makeMeasureSpec(
                        view.getMeasuredWidth() + dWidth,
                        MeasureSpec.EXACTLY);
                //高为声明的高度
                int hMeasureSpec = MeasureSpec.makeMeasureSpec(view
                        .getMeasuredHeight(), MeasureSpec.EXACTLY);
                //测量view
                view.measure(wMeasureSpec, hMeasureSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        /**
         * left,top表示每一行view的左坐标，上坐标
         */
        int left = getPaddingLeft();
        // Each line starts at the padding corner; left is reset to the left padding after every
        // line.
        int top = getPaddingTop();
        //记录当前每个view的位置坐标
        int right, bottom;
        //行数
        int len = list.size();
        //遍历每一行
        for (int i = 0; i < len; i++) {
            //获取行
            Line line = list.get(i);
            //每一行view的个数
            int num = line.getNumber();
            //改变每行的左坐标（根据mGravity重新对齐）
            switch (mGravity) {
                case LEFT:
                    // Left alignment keeps the line at the left padding.
                    left = getPaddingLeft();
                    break;
                case CENTER:
                    // left is the left padding here, so half the free width is added. Example:
                    // widthSize 280 and line width 200 give left = paddingLeft + 40.
                    left += (widthSize - line.getWidth()) / 2;
                    break;
                case RIGHT:
                    // Places the line against the right padding. For example, widthSize 280 (300
                    // less padding 10 on each side) and line width 200 give left 90.
                    left = widthSize - line.getWidth() + getPaddingLeft();
                    break;
            }
            //行高
            int lHeight = line.getLineHeight();
            //行底坐标
            bottom = top + lHeight;
            // Breaking here skips this line and every later one, so their children get no layout
            // call in this pass.
            if (bottom > (heightSize - getPaddingBottom())) {
                break;
            }

            //遍历每一行的view
            for (int j = 0; j < num; j++) {
                //获取view
                View view = line.getItem(j);
                //计算view的右坐标
                right = left + view.getMeasuredWidth();
                // Every child is given the full line height, taken from the first child in the
                // line, whatever its own measured height.
                view.layout(left, top, right, bottom);
                //左坐标
                left = right + horizontalSpacing;
            }

            // The next line starts below this one plus the vertical spacing.
            top += verticalSpacing + lHeight;
            left = getPaddingLeft();
        }
    }

    /**
     * 一行view的集合
     */
    private class Line {
        /**
         * Views in the order they were added, which is also their left-to-right order in onLayout.
         */
        private List<View> lineList = new ArrayList<View>();

        // 每行的总宽度
        private int lineWidth;

        /**
         * 将view添加进行中
         */
        public void add(View view) {
            lineList.add(view);
            if (lineList.size() == 1) {
                // The first view adds no spacing; each later one adds its width plus spacing. Two
                // 120-wide views with spacing 10 give 250.
                lineWidth = view.getMeasuredWidth();
            } else {
                lineWidth += (view.getMeasuredWidth() + horizontalSpacing);
            }
        }

        public void remove(View view) {
            if (lineList.contains(view)) {
                lineList.remove(view);
            }
        }

        /**
         * 此行中有多少个view
         */
        public int getNumber() {
            return lineList.size();
        }

        /**
         * 得到view总的宽（是相加而得，已经累加间距尺寸）
         */
        public int getWidth() {
            return lineWidth;
        }

        public View getItem(int i) {
            // Returns null for an index past the end rather than throwing.
            return lineList.size() > i ? lineList.get(i) : null;
        }

        /**
         * 行高，取该行第一个view的高度
         */
        public int getLineHeight() {
            // An empty line has height 0; otherwise the first view's height applies to the whole
            // line.
            return (lineList.size() == 0 || lineList.get(0) == null) ? 0
                    : lineList.get(0).getMeasuredHeight();
        }
    }

}
