/*
 * Builds the discovery screen: a view pager with two child pages, a tab indicator above it, and a
 * search box. onCreateView inflates the layout and injects the annotated views. It then fills the
 * page list before creating the adapter, so the adapter's count and items come from a filled list,
 * and binds the indicator after the adapter is set. The adapter serves pages from the list and
 * titles from a string array, both indexed by the same position. Tapping the search view opens the
 * search screen.
 */
package com.valrono.prirenix.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valrono.prirenix.R;
import com.valrono.prirenix.activity.SearchActivity;
import com.valrono.prirenix.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 该类是发现模块的fragment
 */
public class InterestFragment extends BaseStateFragment {

    private final static String TAG = InterestFragment.class.getSimpleName();
    // 内含tab的viewPager
    @ViewInject(R.id.viewpager)
    private ViewPager viewPager;
    // viewpager的指示器
    @ViewInject(R.id.indicator)
    private TabPageIndicator indicator;
    private PagerAdapter adapter;
    // 页面标题
    private String[] titles;
    // 页面集合
    private List<Fragment> views = new ArrayList<>();
    // 两个子页面的对象
    private MInterestFragment interestFragment;
    private MangerFragment managerFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.interest_fragment_layout, null);
        // Injection has to come before the init calls, because they use viewPager and indicator,
        // which are filled from the @ViewInject annotations.
        ViewUtils.inject(this, contentView);
        initPageViews();
        initViewPager();
        initIndicator();

        // 设置跟view是否适应窗口，解决状态栏问题
        setFragmentRootFitSystemWindow(contentView, true);

        return contentView;
    }

    /**
     * 初始化页面集合
     */
    private void initPageViews() {
        interestFragment = new MInterestFragment();
        managerFragment = new MangerFragment();

        // The list field outlives the view, so clearing it keeps exactly two pages when the view
        // is created again instead of appending a second pair.
        views.clear();
        views.add(interestFragment);
        views.add(managerFragment);
    }

    /**
     * 初始化viewPager
     */
    private void initViewPager() {
        // 获取页面标题
        titles = getResources().getStringArray(R.array.interest_pager_titles);
        // An adapter is installed only when the pager has none yet, and it uses the child fragment
        // manager because the pages are nested inside this fragment.
        if (viewPager != null && viewPager.getAdapter() == null) {
            adapter = new PagerAdapter(getChildFragmentManager());
            viewPager.setAdapter(adapter);
        }
    }

    /**
     * 初始化viewpager的指示器
     */
    private void initIndicator() {
        indicator.setViewPager(viewPager);
    }

    /**
     * viewPager的adapter
     */
    private class PagerAdapter extends FragmentPagerAdapter {
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position maps directly to list index: 0 is MInterestFragment and 1 is
            // MangerFragment.
            return views.get(position);
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The titles array needs at least as many entries as views, or this index throws
            // ArrayIndexOutOfBoundsException.
            return titles[position].toString();
        }
    }

    /**
     * 点击搜索框跳转到搜索页面
     */
    @OnClick(R.id.search_view)
    public void onSearchClick(View view){
        SearchActivity.toSearchActivity(getActivity());
    }

}
