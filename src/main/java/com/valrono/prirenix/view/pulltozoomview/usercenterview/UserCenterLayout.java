/*
 * Builds the user center screen: a pull-to-zoom scroll view with a zoomable header, a title bar
 * that fades in as the content scrolls, and a content area holding a ViewPager with an optional
 * tab indicator. Pages and titles given to setPagers wait in temporary lists and move into the
 * adapter's lists at the first layout. At that point the indicator is shown or hidden, and the
 * current page and its inner list are applied. onMeasure sizes the content to the height left
 * below the status and title bars. Page changes go to an optional outside listener and also choose
 * the inner AbsListView that drives touch interception.
 */
package com.valrono.prirenix.view.pulltozoomview.usercenterview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.valrono.prirenix.R;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.view.pulltozoomview.PullToZoomBase;
import com.valrono.prirenix.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class UserCenterLayout extends RelativeLayout implements ViewPager.OnPageChangeListener{

    //外壳View

    private View contentView;

    private ScrollView scrollView;
    // UserCenetrPullToZoomScrollView


    private UserCenetrPullToZoomScrollView mScrollView;
    //tabpager
    private TabPageIndicator contentPageIndicator;


    /**
     * Container of the tab indicator; it starts hidden and showTitle shows it only when there is
     * one title per page.
     */
    private View indicatorView;
    //viewPager
    private ViewPager viewPager;


    // 个人中心标题
    private View titleView;

    /**
     * Animator with zero duration, so each start sets the title name's alpha at once rather than
     * animating it.
     */
    private ObjectAnimator animator;

    //tabpager和viewPager的适配器
    private MyViewPagerAdapter adapter;

    //view队列
    private List<View> views = new ArrayList<>();

    private static final String TAG = UserCenterLayout.class.getSimpleName();

    //title队列
    private List<String> titles = new ArrayList<>();

    /**
     * Holding lists for pages and titles given before the first layout; onLayout copies them into
     * views and titles a single time.
     */
    private List<View> tempViews = new ArrayList<>();

    private List<String> tempTitles = new ArrayList<>();

    //判断数据是否加载完成
    private boolean isDataAttached = false;

    /**
     * Index of the selected page, used by showCurrent and to choose the inner list in
     * setAbsListView.
     */
    private int currentItem = 0;

    private View titleNameView;


    ///  是否显示作为背景显示 titleBg
    private boolean isStatusBgShowing;


    private View statusBarBg;


    /**
     * When true, every page selection and the first layout look up the selected page's AbsListView
     * on their own, replacing any list set by hand.
     */
    private boolean setAbsListViewAuto = true;

    public UserCenterLayout(Context context) {
        super(context);
        init();
    }

    public UserCenterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UserCenterLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public UserCenterLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private int statusBarHeight;

    private void init() {
        statusBarHeight = getStatusBarHeight();
        // The content view is inflated without a parent; onFinishInflate hands it to the scroll
        // view as its scroll content.
        inflate(getContext(), R.layout.user_center_layout, this);
        contentView = inflate(getContext(), R.layout.user_center_content_view, null);
        contentPageIndicator = (TabPageIndicator) contentView.findViewById(R.id.indicator);
        viewPager = (ViewPager) contentView.findViewById(R.id.viewpager);
        indicatorView = contentView.findViewById(R.id.indicator_view);
        indicatorView.setVisibility(View.GONE);
        setViewPager();


        animator = new ObjectAnimator();
        animator.setDuration(0);
        animator.setPropertyName("alpha");

    }

    private int getStatusBarHeight() {
        // Below KitKat the status bar height is taken as 0, so no space is reserved for it.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? CommonUtils.getStatusBarHeight(getContext()) : 0;

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children of user_center_layout can only be found once inflation has finished, so the
        // scroll view is wired here rather than in init.
        statusBarBg = findViewById(R.id.title_status_bar_bg);

        mScrollView = (UserCenetrPullToZoomScrollView) findViewById(R.id.scroll_view);
        mScrollView.setStatusBarHeight(statusBarHeight);


        mScrollView.setOnScrollViewChangedListener(new PullToZoomBase.OnScrollViewChangedListener() {


            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void onInternalScrollChanged(int l, int t, int oldl, int oldt) {
                // Progress is the scroll offset over the distance that hides the header under the
                // title: a header of 600 with a title of 100 and a status bar of 50 gives 450, so
                // t = 225 yields 0.5.
                float progress = (float) t / (mScrollView.getHeaderView().getMeasuredHeight() - titleView.getMeasuredHeight() - statusBarHeight);
                int colorBase = getResources().getColor(R.color.theme_red_transparent);
                // Puts the scaled alpha into the top byte with OR: progress 0.5 gives 127, or
                // alpha 0x7F when the base color has no alpha bits of its own.
                int color = colorBase | ((int) (255 * progress) << 24);
                titleView.setBackgroundColor(color);
                statusBarBg.setBackgroundColor(color);

                if (titleNameView != null) {
                    // The same progress becomes the title name's alpha, fading it in together with
                    // the background.
                    animator.setTarget(titleNameView);
                    animator.setFloatValues(progress);
                    animator.start();
                }
            }
        });


        // The indicator gets page changes; showTitle attaches it to the pager only when there are
        // titles, and otherwise this layout listens on the pager directly.
        contentPageIndicator.setOnPageChangeListener(this);
        mScrollView.setScrollContentView(contentView);

    }


    //设置viewpager和indicator的适配器
    private void setViewPager() {
        adapter = new MyViewPagerAdapter();
        viewPager.setAdapter(adapter);

    }


    private ViewPager.OnPageChangeListener listener;

    public void setOnPagerChangeListener(ViewPager.OnPageChangeListener listener) {

        this.listener = listener;

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

    }

    @Override
    public void onPageSelected(int position) {
        currentItem = position;

        if (listener != null) {
            listener.onPageSelected(position);
        }
        // Picks the new page's inner list, so touch interception follows the selected page.
        setAbsListView();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }

    }


    /*
        setter =========
 */
    public void setHeaderView(View headerView, int headerHeight) {
        mScrollView.setHeaderView(headerView);
        // The header gets full width and a fixed height of headerHeight pixels.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, headerHeight);
        mScrollView.setHeaderLayoutParams(lp);

    }

    /**
     * @param titleView UserCenterTitle
     */
    public void setTitleView(View titleView) {
        this.titleView = titleView;
        titleNameView = titleView.findViewById(R.id.title_name);
        addView(titleView);
    }

    public void setZoomView(View zoom) {
        mScrollView.setZoomView(zoom);
    }


    public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
        // Before the first layout the adapter has no pages yet, but onLayout calls showCurrent
        // again with the stored index.
        showCurrent();

    }

    public void setZoomEnabled(boolean enable) {
        mScrollView.setZoomEnabled(enable);
    }


    public void setZoom(PullToZoomBase.OnPullZoomListener listener) {
        mScrollView.setOnPullZoomListener(listener);
    }

    // 添加views pager
    public void setPagers(List<View> views) {
        setPagers(views, null);

    }

    public void setPagers(List<View> views, List<String> titles) {
        // Titles may be null, in which case no indicator is shown. Repeated calls append to the
        // holding lists, and pages given after the first layout never reach the adapter.
        if (views == null) {
            throw new RuntimeException("views and titles must not be null!");
        }
        tempViews.addAll(views);
        if (titles != null)
            tempTitles.addAll(titles);

    }

    //是否自动检测视差AbsListView
    public void setAbsListViewAuto(boolean setAbsListViewAuto) {
        this.setAbsListViewAuto = setAbsListViewAuto;
    }

    public void setAbsListView(AbsListView absListView) {
        // With automatic lookup on, the next page selection overrides this list.
        mScrollView.setAbsListView(absListView);
    }

    public void setScrollView(ScrollView scrollView) {
        mScrollView.setSctollView(scrollView);

    }

    private void setAbsListView() {

        if (setAbsListViewAuto) {
            // With no pages, the inner list is cleared so interception goes back to the base
            // behavior.
            if (views.size() == 0) {
                mScrollView.setAbsListView(null);
                return;
            }
            // currentItem must be a valid index into views here, or get() throws.
            View view = views.get(currentItem);
            AbsListView absListView = getAbsListView(view);
            mScrollView.setAbsListView(absListView);
        }

    }


    /**
     * 解析 view的 absListView
     *
     * @param view
     * @return
     */

    private AbsListView getAbsListView(View view) {
        AbsListView absListView = null;
        // Only a ViewGroup page is searched. A page that is itself an AbsListView is searched
        // through its own children rather than returned.
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            absListView = getAbsListView(viewGroup);
        }
        return absListView;
    }

    /**
     * 解析 viewGroup 的 absListView
     *
     * @param viewGroup
     * @return
     */
    private AbsListView getAbsListView(ViewGroup viewGroup) {
        AbsListView absListView;

        // Searches direct children only, one level deep, and returns the first AbsListView found.
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof AbsListView) {
                absListView = (AbsListView) child;
                return absListView;
            }

        }
        return null;

    }


    private void showTitle() {
        // Titles must be empty or one per page: 3 pages with 2 titles throws, 3 with 3 shows the
        // indicator, and 3 with 0 hides it.
        if (titles.size() != 0 && (titles.size() != views.size())) {
            throw new RuntimeException("titles size  must be the same as views siz  or 0!");

        } else if (titles.size() == views.size()) {
            indicatorView.setVisibility(VISIBLE);
            contentPageIndicator.setViewPager(viewPager);
        } else {

            indicatorView.setVisibility(GONE);
            // Without the indicator, this layout listens on the pager itself so that
            // onPageSelected still runs.
            viewPager.setOnPageChangeListener(this);
        }
    }


    private void showCurrent() {
        viewPager.setCurrentItem(currentItem);


    }


    //viewPager适配器
    class MyViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Called by the indicator, which is only attached when the titles match the pages.
            return titles.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {

            // Each page view is its own key, so identity is the match.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            View itemView = views.get(position);
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is only removed from the container; it stays in views so it can be added
            // again later.
            View itemView = views.get(position);

            container.removeView(itemView);
        }

    }



  /*
    计算测量高度
   */

    private int measuredHeight = 0;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The resizing runs only when the measured height changes, so the new layout params don't
        // cause the same work on every measure.
        if (measuredHeight != getMeasuredHeight()) {
            // onMeasure reads titleView without a null check, so setTitleView must come before the
            // first measure. For example, a height of 1920 with a status bar of 75 and a title of
            // 150 leaves 1695 for the content.
            int contentH = getMeasuredHeight() - statusBarHeight - titleView.getMeasuredHeight();
            ViewGroup.LayoutParams lp = contentView.getLayoutParams();
            int contentVW = contentView.getMeasuredWidth();
            lp.height = contentH;
            lp.width = contentVW;
            contentView.setLayoutParams(lp);

            lp = statusBarBg.getLayoutParams();
            lp.height = statusBarHeight;
            lp.width = statusBarBg.getMeasuredWidth();
            statusBarBg.setLayoutParams(lp);


            measuredHeight = getMeasuredHeight();

            // 计算标题
            RelativeLayout.LayoutParams params = (LayoutParams) titleView.getLayoutParams();
            // The title sits below the status bar, pushed down by a margin equal to the status bar
            // height.
            params.topMargin = statusBarHeight;
            titleView.setLayoutParams(params);

            mScrollView.setTitileHeight(titleView.getMeasuredHeight());


        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Pages are attached only on the first layout, after the setters have run, and later
        // layouts skip this block.
        if (!isDataAttached) {
            views.addAll(tempViews);
            titles.addAll(tempTitles);
            adapter.notifyDataSetChanged();

            showTitle();
            showCurrent();

            setAbsListView();
            isDataAttached = true;
        }

    }


}
