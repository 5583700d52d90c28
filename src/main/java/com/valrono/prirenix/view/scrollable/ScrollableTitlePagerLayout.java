/*
 * Custom layout that stacks a collapsible header above a ViewPager inside a ScrollableLayout and
 * overlays an optional title bar. As the ScrollableLayout scrolls, its listener fades the
 * status-bar background, the title bar and the title text from transparent to opaque, and records
 * when the header is fully collapsed. Pages given through setPagers are only staged in temporary
 * lists, and the first onLayout moves them into the adapter, binds the tab indicator and selects
 * the page. Each layout pass sets the scroll limit so that the header collapses until the title
 * bar sits just under the status bar.
 */
package com.valrono.prirenix.view.scrollable;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrono.prirenix.R;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the scroll container for its own ScrollableLayout, handing it the view set with
 * setScrollableView. It also relays ViewPager page events to an optional outside listener.
 */
public class ScrollableTitlePagerLayout extends RelativeLayout implements ScrollableHelper.ScrollableContainer, ViewPager.OnPageChangeListener{
    private RelativeLayout headerView;
    private View statusBarBg;
    private View titleView;
    private ScrollableLayout.OnScrollListener scrollListener;
    private TextView titleNameView;
    private TabPageIndicator indicator;
    private View indicatorView;

    private ViewPager viewpager;
    private ScrollableLayout scrollableLayout;
    private MyViewPagerAdapter adapter;
    /**
     * These lists are the adapter's live data. They are filled only once, from the temp lists, on
     * the first layout.
     */
    private List<View> views = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    /**
     * Staging lists filled by setPagers and copied into views and titles on the first layout.
     */
    private List<View> tempViews = new ArrayList<>();
    private List<String> tempTitles = new ArrayList<>();
    private boolean isDataAttached = false;
    private int currentItem = 0;
    /**
     * Last measured height of this layout, so status-bar and title sizing reruns only when the
     * height changes.
     */
    private int measuredHeight = 0;
    private ViewPager.OnPageChangeListener listener;
    /**
     * RGB of white with a zero alpha byte. The scroll handler ORs an alpha value into it to fade
     * the title text.
     */
    private int whiteTransparent = 0xffffff;
    private View scrollableView;
    private int statusBarHeight;

    /**
     * True once the scroll position has reached maxY, meaning the header is fully collapsed.
     */
    private boolean sticked;


    public ScrollableTitlePagerLayout(Context context) {
        super(context);
        init();
    }

    public ScrollableTitlePagerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScrollableTitlePagerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ScrollableTitlePagerLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        statusBarHeight = getStatusBarHeight();
        // Inflates the content into this layout. onFinishInflate then looks up the inflated
        // children.
        inflate(getContext(), R.layout.scrollable_title_pager_view, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        headerView = (RelativeLayout) findViewById(R.id.header_view);
        statusBarBg = findViewById(R.id.title_status_bar_bg);
        indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicatorView = findViewById(R.id.indicator_view);
        // Hidden until showTitle finds titles that match the pages.
        indicatorView.setVisibility(GONE);
        scrollableLayout = (ScrollableLayout) findViewById(R.id.scrollable_view);
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        setViewPager();
        scrollableLayout.setOnScrollListener(new ScrollableLayout.OnScrollListener() {
            @Override
            public void onScroll(int currentY, int maxY) {
                // Fraction of the collapse range scrolled so far. For example, currentY 50 and
                // maxY 200 give 0.25, so alpha 63, shifted into the top byte as 0x3F000000.
                float percent = (float) currentY / maxY;
                int argb = getResources().getColor(R.color.theme_red_transparent);
                int alpha = ((int) (255 * percent)) << 24;//alpha通道
                // The OR sets only the alpha bits. The color resource supplies the RGB part.
                argb = argb | alpha;
                statusBarBg.setBackgroundColor(argb);
                if (titleView != null) {
                    titleView.setBackgroundColor(argb);
                    if (titleNameView != null) {
                        argb = alpha | whiteTransparent;
                        titleNameView.setTextColor(argb);
                    }
                }
                if (scrollListener != null) {
                    scrollListener.onScroll(currentY, maxY);
                }
                sticked = (currentY == maxY);
            }
        });

        // Makes the ScrollableLayout query this object for the scrollable view, which is the one
        // stored by setScrollableView.
        scrollableLayout.getHelper().setCurrentScrollableContainer(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Comparing against the cached height keeps setLayoutParams from running, and requesting
        // another layout, on every measure pass.
        if (measuredHeight != getMeasuredHeight()) {
            ViewGroup.LayoutParams params = statusBarBg.getLayoutParams();
            params.height = statusBarHeight;
            params.width = statusBarBg.getMeasuredWidth();
            statusBarBg.setLayoutParams(params);
            measuredHeight = getMeasuredHeight();
            if (titleView != null) {
                RelativeLayout.LayoutParams lp = (LayoutParams) titleView.getLayoutParams();
                // Pushes the title bar below the status-bar background so the two do not overlap.
                lp.topMargin = statusBarHeight;
                titleView.setLayoutParams(lp);
            }

        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs once. Pages staged by setPagers before the first layout are attached here, and any
        // staged after that are never copied into the adapter.
        if (!isDataAttached) {
            views.addAll(tempViews);
            titles.addAll(tempTitles);
            adapter.notifyDataSetChanged();
            showTitle();
            // Applies a page chosen with setCurrentItem before the adapter had any pages.
            showCurrent();
            isDataAttached = true;
        }
        int titleViewHeight = (titleView == null ? 0 : titleView.getMeasuredHeight());
        // The scroll limit leaves the status bar and title bar visible. For example, header 600,
        // status bar 60 and title 120 give maxY 420.
        int maxY = headerView.getMeasuredHeight() - statusBarHeight - titleViewHeight;
        scrollableLayout.setMaxY(maxY);
    }

    private void showTitle() {
        // Titles must be absent, meaning an empty list, or exactly one per page. Any other count
        // throws.
        if (titles.size() != 0 && titles.size() != views.size()) {
            throw new RuntimeException("titles size  must be the same as views siz  or 0!");
        }
        // When both lists are empty the sizes also match, so the indicator is shown in that case
        // too.
        if(titles.size() == views.size()){
            indicatorView.setVisibility(VISIBLE);
            indicator.setViewPager(viewpager);
        }else{
            indicatorView.setVisibility(GONE);
        }
    }

    /**
     * 设置头部
     */
    public void setHeaderView(View childView) {
        headerView.addView(childView);

    }

    @Override
    public View getScrollableView() {
        return scrollableView;
    }

    private int getStatusBarHeight() {
        int statusBarHeight = 0;
        // Below API 19 the height is 0, so no space is reserved for the status bar.
        if (Build.VERSION.SDK_INT >= 19) {
            statusBarHeight = CommonUtils.getStatusBarHeight(getContext());
        }
        return statusBarHeight;
    }

    private void setViewPager() {
        adapter = new MyViewPagerAdapter();
        viewpager.setAdapter(adapter);
        viewpager.addOnPageChangeListener(this);
    }

    /**
     * 设置需会自动展开的点击区域,在onclick监听中,执行此方法即可,高度是要上拉的高度
     */
    public void setClickHeadExpand(int clickTop) {
        scrollableLayout.setClickHeadExpand(clickTop);
    }

    /**
     * Receives every page event that this layout gets from the ViewPager, forwarded as-is.
     */
    public void setOnPagerChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void setTitleView(View titleView, TextView titleName) {
        this.titleView = titleView;
        this.titleNameView = titleName;
        // The title bar is added to this RelativeLayout, above the scrolling content, and is faded
        // by the scroll listener.
        addView(titleView);
    }

    public void setOnScrollListener(ScrollableLayout.OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Tracked so that a later showCurrent keeps the page the user swiped to.
        currentItem = position;
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }

    public void setCurrentItem(int item) {
        this.currentItem = item;
        showCurrent();
    }

    public boolean isTitleSticked(){
        return sticked;
    }

    private void showCurrent() {
        viewpager.setCurrentItem(currentItem);
    }

    /**
     * A null views list throws, while a null titles list means no titles. Both lists are copied
     * into staging and only take effect on the first layout.
     */
    public void setPagers(List<View> views, List<String> titles) {
        if (views == null) {
            throw new RuntimeException("views and titles must not be null!");
        }
        this.tempViews.addAll(views);
        if (titles != null) {
            this.tempTitles.addAll(titles);
        }

    }

    /**
     * 设置滑动的view
     */
    public void setScrollableView(View scrollableView) {
        this.scrollableView = scrollableView;
    }

    public void setStatusBarBg(int color){
    }

    /**
     * Uses the page views themselves as the adapter's item keys, which is why isViewFromObject
     * compares by identity.
     */
    class MyViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = views.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view by position from the live list, which assumes the list has not
            // changed since the view was instantiated.
            View view = views.get(position);
            container.removeView(view);
        }
    }
}
