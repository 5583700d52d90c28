/*
 * Hosts two discovery pages in a view pager, with a tab for each, and keeps the tab highlight in
 * step with the selected page. On every resume it tries a join: it first gets a device id through
 * PrireNixApp if none is stored, then joins the account on a worker thread when it is not yet
 * available. The volatile flags shouldJoin and joining allow only one join at a time and stop
 * further attempts after a success. The outcome is posted to the UI thread and passed to each
 * page's joinFinish, and syncGame runs only after a fresh join.
 */
package com.valrono.prirenix.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valrono.prirenix.PrireNixApp;
import com.valrono.prirenix.R;
import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.activity.MainActivity;
import com.valrono.prirenix.utlis.PreferenceUtils;
import com.valrono.prirenix.utlis.ToastUtils;
import com.valrono.prirenix.view.CustomViewPager;
import com.valrono.prirenix.view.SelectableLayout;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryFragment extends BaseStateFragment {

    /**
     * These indices match the order in which pages are added to fragments in setupView.
     */
    private static final int PAGE_HOT = 0;
    private static final int PAGE_RANK = 1;
    private int currentPage = PAGE_HOT;

    @ViewInject(R.id.viewpager)
    private CustomViewPager viewPager;

    @ViewInject(R.id.hot_tab)
    private SelectableLayout hotTab;

    @ViewInject(R.id.rank_list_tab)
    private SelectableLayout rankListTab;

    private List<DiscoveryBaseFragment> fragments = new ArrayList<DiscoveryBaseFragment>();

    /**
     * Stays true until a join succeeds. Volatile because the worker thread in doJoin writes it
     * while onResume reads it on the main thread.
     */
    private volatile boolean shouldJoin = true;

    /**
     * Stops a second join starting while one is still in progress. It is cleared on every
     * completion path.
     */
    private volatile boolean joining = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.discovery_fragment_layout, null);
        ViewUtils.inject(this, view);
        setFragmentRootFitSystemWindow(view, true);
        setupView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume retries until a join has succeeded.
        join();
    }

    private void setupView() {
        // Tab clicks only move the pager, and the highlight then follows through onPageSelected.
        setSelected(currentPage);
        viewPager.setCurrentItem(currentPage);
        viewPager.setSlidable(false);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                setSelected(currentPage);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Cleared so that a rebuilt view does not add a second pair of pages. The adapter reads
        // this list by index.
        fragments.clear();
        fragments.add(new DiscoveryHotFragment2());
        fragments.add(new DiscoveryRanklistFragment());
        viewPager.setAdapter(new DiscoveryPageAdapter(getChildFragmentManager()));
    }

    private void setSelected(int pos) {
        hotTab.setSelected(pos == PAGE_HOT);
        rankListTab.setSelected(pos == PAGE_RANK);
    }

    @OnClick(R.id.hot_tab)
    public void onHotTabClick(View view) {
        viewPager.setCurrentItem(PAGE_HOT);
    }

    @OnClick(R.id.rank_list_tab)
    public void onRankListTabClick(View view) {
        viewPager.setCurrentItem(PAGE_RANK);
    }

    class DiscoveryPageAdapter extends FragmentPagerAdapter {
        public DiscoveryPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * Example: on first resume with no stored device id, initOneSDK runs, and its onSuccess calls
     * doJoin. If the account is unavailable, the worker joins, and on success it reports
     * joinFinish(true, true) and sets shouldJoin to false, so later resumes do nothing.
     */
    public void join() {
        if (shouldJoin && !joining) {
            joining = true;
            ToastUtils.showProgress();
            if (TextUtils.isEmpty(PreferenceUtils.getDeviecId(getActivity()))) {
                PrireNixApp.INSATNCE.initOneSDK(new PrireNixApp.DeviceIdCallback() {
                    @Override
                    public void onSuccess(String device) {
                        doJoin();
                    }

                    @Override
                    public void onFailed() {
                        // shouldJoin is left true, so the next onResume retries.
                        joining = false;
                        joinFinish(false, false);
                    }
                });
            } else {
                doJoin();
            }
        }
    }

    private void doJoin() {
        // An account that is already available is reported as success without a game sync.
        // Otherwise AccountManager.join runs off the main thread.
        if (!AccountManager.getInsatnce().getAccountInfo().isAvailable()) {
            new Thread() {
                @Override
                public void run() {
                    AccountManager.getInsatnce().join();
                    if (AccountManager.getInsatnce().getAccountInfo().isAvailable()) {
                        // The result is posted before shouldJoin changes, and joining is cleared
                        // last, so no new join can start until this thread finishes.
                        joinFinish(true, true);
                        shouldJoin = false;
                        handleDeviceActive();
                    } else {
                        joinFinish(false, false);
                        shouldJoin = true;
                    }
                    joining = false;
                }
            }.start();
        } else {
            joinFinish(true, false);
            shouldJoin = false;
            joining = false;
        }
    }

    /**
     * Runs the work on the UI thread because doJoin can call this from a worker thread. Nothing
     * happens when the fragment is not attached, since the activity is needed to post.
     */
    private void joinFinish(final boolean success, final boolean shouldAsyncGame) {
        if (isAttached) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < fragments.size(); i++) {
                        fragments.get(i).joinFinish(success);
                    }
                    if (success && shouldAsyncGame) {
                        syncGame();
                    }
                }
            });
        }
    }

    @Override
    public void onTabDoubleClick() {
        // Forwards only to the page currently shown in the pager.
        fragments.get(viewPager.getCurrentItem()).onTabDoubleClick();
    }

    @Override
    public void onShow() {
        // Forwards to every page, not just the one currently shown.
        for (int i = 0; i < fragments.size(); i++) {
            fragments.get(i).onShow();
        }
    }

    /**
     * Called directly on the doJoin worker thread, not posted to the UI thread. It acts only when
     * attached to a MainActivity.
     */
    private void handleDeviceActive() {
        if (isAttached && getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.handleDeviceActive();
        }
    }

    private void syncGame() {
        if (isAttached && getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.syncGame();
        }
    }
}
