/*
 * Two-tab topic screen: a CustomViewPager, with setSlidable(false) called on it, holds a
 * mine-topics fragment at index 0 and a hot-topics fragment at index 1. Tapping a tab switches the
 * page, and the page-change listener marks the matching tab as selected. It opens on the hot tab,
 * and the mine tab is set to GONE for users who are not logged in.
 */
package com.valrono.prirenix.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valrono.prirenix.R;
import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.fragment.HotTopicFagment;
import com.valrono.prirenix.fragment.MineTopicFragment;
import com.valrono.prirenix.view.CustomViewPager;
import com.valrono.prirenix.view.SelectableLayout;

import java.util.ArrayList;
import java.util.List;

public class TopicActivity extends com.valrono.prirenix.activity.BaseActivity {

    @ViewInject(R.id.topic_mine)
    private SelectableLayout mineTopciLayout;
    @ViewInject(R.id.topic_hot)
    private SelectableLayout hotTopciLayout;

    @ViewInject(R.id.title)
    private TextView titleTv;

    @ViewInject(R.id.view_pager)
    private CustomViewPager viewPager;

    private TopicPageAdapter adapter;

    /**
     * Page indices into list; they must match the order in which initFragment adds the fragments:
     * 0 for mine, 1 for hot.
     */
    private static final int POS_MINE = 0;
    private static final int POS_HOT = 1;

    /**
     * Opening page, hot; it is read in setupView and is not updated when the page changes.
     */
    private int curPos = POS_HOT;
    private List<Fragment> list = new ArrayList<>();

    public static final String SEE_HOT = "see_hot";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_activity_layout);
        // Runs before initFragment and setupView because setupView uses the injected tabs and
        // pager.
        ViewUtils.inject(this);
        // The fragment list is filled before setupView builds the adapter over it, so getCount is
        // already 2 when the pager is attached.
        initFragment();
        setupView();
    }

    private void setupView() {
        setSelectedTab(curPos);
        // The mine tab is GONE, not just invisible, for users who are not logged in, so it takes
        // no space and cannot be tapped.
        int visibility = AccountManager.getInsatnce().getAccountInfo().isLoginUser() ? View.VISIBLE : View.GONE;
        mineTopciLayout.setVisibility(visibility);
        viewPager.setSlidable(false);
        adapter = new TopicPageAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps both tabs in step with the page, whether the change came from a tab tap or
                // from setCurrentItem.
                setSelectedTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setCurrentItem(curPos);
    }

    private void initFragment() {
        // Clearing first means a repeat call still leaves exactly the two fragments at POS_MINE
        // and POS_HOT.
        list.clear();
        list.add(new MineTopicFragment());
        list.add(new HotTopicFagment());
    }

    private void setSelectedTab(int pos) {
        mineTopciLayout.setSelected(pos == POS_MINE);
        hotTopciLayout.setSelected(pos == POS_HOT);
    }

    @OnClick(R.id.back_layout)
    public void onBackClick(View view) {
        finish();
    }

    @OnClick(R.id.topic_mine)
    public void onTopicMineClick(View view) {
        viewPager.setCurrentItem(POS_MINE);
    }

    @OnClick(R.id.topic_hot)
    public void onTopicHotClick(View view) {
        viewPager.setCurrentItem(POS_HOT);
    }

    /**
     * Pager adapter over the support fragment manager; getItem returns the fragments already held
     * in list, so the page count equals the list size.
     */
    class TopicPageAdapter extends FragmentPagerAdapter {

        public TopicPageAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }
    }
}
