/*
 * Shows one game's guide categories as tabs above a ViewPager. onCreate reads a title and an
 * object key from the launching Uri, fetches the GlRaidersData held under that key in
 * ObjectConfig, and builds one tab and one GlClassFragment per category. Tabs and pages follow
 * each other both ways: picking a tab moves the pager, and a TabLayoutOnPageChangeListener moves
 * the tab when a page is swiped. If the category list is empty, the tab strip is hidden and a
 * single fragment for the list's own absId is shown. The search button opens SearchRaidersActivity
 * with the game ids.
 */
package com.valrono.prirenix.activity;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valrono.prirenix.R;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.action.ObjectConfig;
import com.valrono.prirenix.action.action.operate.ActivityOperateAction;
import com.valrono.prirenix.bean.gl.GlRaidersClass;
import com.valrono.prirenix.bean.gl.GlRaidersClassList;
import com.valrono.prirenix.bean.gl.GlRaidersData;
import com.valrono.prirenix.fragment.GlClassFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GlClassActivity extends BaseActivity {

    private static final String TAG = "GlClassActivity";

    public static final String OBJ_KEY = "objKey";
    private GlRaidersData raidersData;
    private GlRaidersClassList raidersClassList;

    @ViewInject(R.id.viewpager)
    private ViewPager viewPager;
    @ViewInject(R.id.indicator)
    private TabLayout indicator;
    @ViewInject(R.id.title)
    private TextView title;
    private List<GlClassFragment> fragmentList = new ArrayList<>();
    private MyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gl_class_activity_layout);
        ViewUtils.inject(this);
        // initData must run before initViewPager, because the adapter's getCount and getItem read
        // fragmentList, which initFragment fills.
        initData();
        initViewPager();
    }

    private void initData() {
        // The page must be started with a data Uri carrying data_name and objKey query parameters,
        // since uri is dereferenced without a check.
        Uri uri = getIntent().getData();
        String title = uri.getQueryParameter("data_name");
        initTitle(title);

        String objKey = uri.getQueryParameter(OBJ_KEY);
        // The data is handed over through ObjectConfig under objKey. A missing entry stops the
        // page with a RuntimeException, because nothing can be shown without it.
        // It stays there until the page is left for good (onDestroy), so a page made again after
        // a rotation finds it too.
        raidersData = (GlRaidersData) ObjectConfig.getObject(objKey);
        if (raidersData == null) {
            throw new RuntimeException("GlClassActivity initData() --> data == null");
        }
        raidersClassList = raidersData.getData();
        // Tabs and fragments come from the same list in the same order, so tab i and page i always
        // refer to the same category.
        initTab(raidersClassList);
        initFragment(raidersClassList);
    }


    private void initTab(GlRaidersClassList raidersClassList) {
        List<GlRaidersClass> list = raidersClassList.getItem();
        if (list == null || list.size() == 0) {
            indicator.setVisibility(View.GONE);
            return;
        }
        indicator.setVisibility(View.VISIBLE);
        indicator.setTabMode(TabLayout.MODE_SCROLLABLE);

        // Each category gets an inflated tab_title custom view, which selectTab later searches for
        // its text and bg children.
        if (list != null) {
            for (GlRaidersClass data : list) {
                TabLayout.Tab tab = indicator.newTab();
                View view = View.inflate(this, R.layout.tab_title, null);
                tab.setCustomView(view);

                TextView tv = (TextView) view.findViewById(R.id.text);
                tv.setText(data.getAbstitle());
                indicator.addTab(tab);

            }
        }

        // addTab selects the first tab while the strip is still empty, before this listener is
        // set, so setTab is called only on later selections.
        indicator.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                setTab(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    /**
     * Highlights the selected tab and resets every other tab by comparing Tab identity. With three
     * tabs and the second selected, tab 1 gets the theme colour and background, and tabs 0 and 2
     * get grey text and a transparent background.
     */
    private void setTab(TabLayout.Tab sel) {
        for (int i = 0; i < indicator.getTabCount(); i++) {
            TabLayout.Tab tab = indicator.getTabAt(i);
            if (sel == tab) {
                selectTab(tab, true);
            } else {
                selectTab(tab, false);
            }
        }
    }

    /**
     * Every tab passed here needs a custom view with R.id.text and R.id.bg, as the tabs built in
     * initTab have.
     */
    private void selectTab(TabLayout.Tab tab, boolean sel) {
        View view = tab.getCustomView();
        TextView textView = (TextView) view.findViewById(R.id.text);
        View bg = view.findViewById(R.id.bg);
        if (sel) {
            textView.setTextColor(getResources().getColor(R.color.theme_color));
            bg.setBackgroundResource(R.drawable.theme_color);
        } else {
            textView.setTextColor(Color.parseColor("#9d9d9d"));
            bg.setBackgroundResource(R.drawable.transparent);

        }
    }


    /**
     * Clearing first keeps a repeated call from adding duplicates. Three categories give three
     * fragments, each with its category's absId; an empty or null list gives one fragment with the
     * parent list's absId, to match the hidden tab strip.
     */
    private void initFragment(GlRaidersClassList raidersClassList) {
        List<GlRaidersClass> list = raidersClassList.getItem();
        fragmentList.clear();
        if (list == null || list.size() == 0) {
            GlClassFragment fragment = new GlClassFragment();
            fragment.setAbsId(raidersClassList.getAbsId());
            fragmentList.add(fragment);
        } else {
            for (GlRaidersClass data : list) {
                GlClassFragment fragment = new GlClassFragment();
                fragment.setAbsId(data.getAbsId());
                fragmentList.add(fragment);
            }
        }

    }

    private void initViewPager() {
        adapter = new MyAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // A swipe to page 2 selects tab 2 through this listener, which fires onTabSelected; that
        // sets the same current item and recolours the tabs.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(indicator));
    }

    private void initTitle(String titleText) {
        title.setText(titleText);
    }

    @OnClick(R.id.search)
    public void onSearchClick(View view) {
        // raidersClassList is set only after the data has been found, so this guard covers a click
        // before initData has completed.
        if (raidersClassList == null) {
            return;
        }

        // The ids are passed as strings in the action URL that ActivityOperateAction builds for
        // SearchRaidersActivity.
        Map<String, String> params = new HashMap<>();
        params.put("extra_game_id", String.valueOf(raidersClassList.getGameId()));
        params.put("extra_gl_game_id", String.valueOf(raidersClassList.getGlGameId()));

        String action = ActivityOperateAction.getActivityActionUrl(SearchRaidersActivity.class.getName(), params);
        ActionUtils.runAction(this, action);
    }

    @OnClick(R.id.back)
    public void onBackClicked(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing separates leaving the page for good from a recreation such as a rotation, so
        // the registered data is released only in the first case.
        if (isFinishing()) {
            raidersData.unRegist();
        }
    }

    /**
     * Serves the prebuilt fragments by position; its count is the size of fragmentList, which is
     * at least one after initFragment.
     */
    private class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragmentList == null ? 0 : fragmentList.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }


    }
}
