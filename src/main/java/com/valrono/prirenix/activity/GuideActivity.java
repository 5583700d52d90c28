/*
 * Serves as the launch screen. Normally it shows a full-screen splash for three seconds, then
 * either a three-page guide pager on first launch or the next screen; started through
 * showGuide(context, true), it shows the guide pager at once with a back button. onCreate finishes
 * the running main activity, then starts background work: fetching the unread count, filling the
 * game cache, checking the version, fetching the advert and clearing user data once. The splash
 * jump is posted on resume and removed on pause. Leaving goes to login for a user who is not
 * logged in, otherwise to the advert or MainActivity, and always finishes this activity.
 */
package com.valrono.prirenix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valrono.prirenix.PrireNixApp;
import com.valrono.prirenix.R;
import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.action.action.operate.ActivityOperateAction;
import com.valrono.prirenix.appstate.Event.EventHandler;
import com.valrono.prirenix.controllor.AdvertController;
import com.valrono.prirenix.controllor.GameController;
import com.valrono.prirenix.controllor.MessageController;
import com.valrono.prirenix.device.AppInfo;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.PreferenceUtils;
import com.valrono.prirenix.utlis.http.ClientUtils;
import com.valrono.prirenix.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Guide Activity
 */
public class GuideActivity extends BaseActivity {

    @ViewInject(R.id.guidle_viewpager)
    protected ViewPager viewPager;
    private ArrayList<View> views;
    @ViewInject(R.id.guide_pagerindicator)
    private CirclePageIndicator circlePageIndicator;

    private GuidePagerAdapter guidePagerAdapter;

    private static final long DELAY_TIMES = 3000;

    private final Handler splashHandler = new Handler();

    private Runnable splashTask;


    @ViewInject(R.id.guide_pager_parent)
    private View guideViewpagerParent;
    @ViewInject(R.id.guide_img_parent)
    private View guideImgParent;
    @ViewInject(R.id.start_btn)
    private View startMainView;
    @ViewInject(R.id.back)
    private View back;


    private static final String EXTRA_START_FLAG = "extra_start_flag";

    private boolean isFirstOpen;

    private boolean forecShowGuide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //结束掉 MainActivity
        Activity mainActivity = PrireNixApp.INSATNCE.getMainActivity();
        if (mainActivity != null) {
            mainActivity.finish();
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_activity_layout);
        ViewUtils.inject(this);
        initData();
        getDynamicsUnReadCount();
        GameController.getInstance().initCache();
        checkVersion();
        /**
         * 获取启动页广告
         */
        getAdvert();
        clearUserData(); //清理用户本地数据
    }

    private void checkVersion() { //检查应用版本
        String versionName = PreferenceUtils.getVersionName(this);
        final String currentVersion = AppInfo.getAppInfo(this).getVersionName();
        // The updateSuccess event is sent only when the stored version name differs from the
        // installed one. The new name is saved only on success, so a failed send is retried on the
        // next launch.
        if (!currentVersion.equals(versionName)) {
            EventHandler.instance.handleEvent(new ClientUtils.RequestCallback() {
                @Override
                public void onSuccess(Object o) {
                    PreferenceUtils.setVersionName(GuideActivity.this, currentVersion);
                }

                @Override
                public void onFailed(int code, String msg) {

                }
            }, EventHandler.LEVEL_NECESSARY, "updateSuccess");
        }
    }

    @Override
    protected boolean isWhiteTitleBg() {
        return super.isWhiteTitleBg();
    }

    private void getDynamicsUnReadCount() {
        // The unread count is fetched only when the account is available.
        if (AccountManager.getInsatnce().getAccountInfo().isAvailable()) {
            MessageController.getInstance().getDynamicsUnReadCount();
        }
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra leaves forecShowGuide false, which selects the normal splash path.
            forecShowGuide = intent.getBooleanExtra(EXTRA_START_FLAG, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this screen restarts the three-second splash
        // timer, or rebuilds the guide pager in forced mode.
        showGuide();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the pending task on pause stops a hidden screen from jumping to the next
        // activity.
        splashHandler.removeCallbacks(splashTask);
    }

    /**
     * 显示启动页后者引导页
     */
    private void showGuide() {
        if (forecShowGuide) {
            showGuidePager();
            back.setVisibility(View.VISIBLE);
        } else {
            back.setVisibility(View.GONE);
            guideViewpagerParent.setVisibility(View.GONE);
            guideImgParent.setVisibility(View.VISIBLE);

            setStartImg();
        }
    }


    /**
     * 展示引导页
     */
    private void showGuidePager() {
        guideViewpagerParent.setVisibility(View.VISIBLE);
        guideImgParent.setVisibility(View.GONE);

        setGuideViewpager();
    }

    /**
     * 启动GuideActivity
     *
     */
    public static void showGuide(
            Context context,
            boolean forecShowGuide) {
        Intent intent = new Intent(context, GuideActivity.class);
        intent.putExtra(EXTRA_START_FLAG, forecShowGuide);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }


    private void setGuideViewpager() {
        initPagerViews();
        guidePagerAdapter = new GuidePagerAdapter();
        viewPager.setAdapter(guidePagerAdapter);
        setIndicator();
    }

    /**
     * The three pages share one layout and differ only in images. This runs after getGuideView3,
     * which repeats view injection against page three, a page that holds its own start_btn.
     */
    private void initPagerViews() {
        views = new ArrayList<View>();
        views.add(getGuideView1());
        views.add(getGuideView2());
        views.add(getGuideView3());
        if (forecShowGuide) {
            startMainView.setVisibility(View.GONE);
        }
    }

    private View getGuideView1() {
        View view = getLayoutInflater().inflate(R.layout.guide_pager_view1, null);
        ((ImageView) view.findViewById(R.id.top_big_img)).setImageResource(R.drawable.pic_guide1);
        ((ImageView) view.findViewById(R.id.bottom_big_text)).setImageResource(R.drawable.ic_guide_tucao);
        ((ImageView) view.findViewById(R.id.bottom_small_text)).setImageResource(R.drawable.ic_bottom_text1);
        // Pages one and two hide their start button, so the button can show only on the last page.
        view.findViewById(R.id.start_btn).setVisibility(View.GONE);
        return view;
    }

    private View getGuideView2() {
        View view = getLayoutInflater().inflate(R.layout.guide_pager_view1, null);
        ((ImageView) view.findViewById(R.id.top_big_img)).setImageResource(R.drawable.pic_guide2);
        ((ImageView) view.findViewById(R.id.bottom_big_text)).setImageResource(R.drawable.ic_guide_pk);
        ((ImageView) view.findViewById(R.id.bottom_small_text)).setImageResource(R.drawable.ic_bottom_text2);
        view.findViewById(R.id.start_btn).setVisibility(View.GONE);
        return view;
    }

    private View getGuideView3() {
        View view = getLayoutInflater().inflate(R.layout.guide_pager_view1, null);
        ((ImageView) view.findViewById(R.id.top_big_img)).setImageResource(R.drawable.pic_guide3);
        ((ImageView) view.findViewById(R.id.bottom_big_text)).setImageResource(R.drawable.ic_guide_circle);
        ((ImageView) view.findViewById(R.id.bottom_small_text)).setImageResource(R.drawable.ic_bottom_text3);
        // Injecting against this page binds fields and the start_btn click handler to views found
        // inside page three.
        ViewUtils.inject(this, view);
        return view;
    }

    private void setIndicator() {
        circlePageIndicator.setOrientation(LinearLayout.HORIZONTAL);
        circlePageIndicator.setRadius(10);
        circlePageIndicator.setStrokeWidth(0);
        circlePageIndicator.setFillColor(Color.parseColor("#ebebeb"));
        circlePageIndicator.setPageColor(Color.parseColor("#80ccae"));
        //设置viewpager
        circlePageIndicator.setViewPager(viewPager);
    }

    /**
     * 设置启动页背景图
     */
    private void setStartImg() {
        setFullScreen(true);// 设置全屏显示
        // The previous task is removed before a new one is made, so repeated resumes do not stack
        // two delayed jumps.
        splashHandler.removeCallbacks(splashTask);
        splashTask = new Runnable() {
            @Override
            public void run() {
                // isFirstOpen is read when the timer fires and kept in the field, which
                // intentToMainActivity reads later. On first launch the flag is cleared at once,
                // so the next launch skips the guide even if this one is left mid-pager.
                isFirstOpen = PreferenceUtils.isFirstOpen(GuideActivity.this);
                if (isFirstOpen) {
                    showGuidePager();
                    PreferenceUtils.setFirstOpen(GuideActivity.this, false);
                } else {
                    intentToMainActivity();
                }
            }
        };
        splashHandler.postDelayed(splashTask, DELAY_TIMES);
    }

    /**
     * 设置全屏显示
     *
     * @param fullScreen true 设置 false 取消
     */
    private void setFullScreen(boolean fullScreen) {
        // Only the true branch is used here, to hide the status bar for the splash.
        if (fullScreen)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }

    private void getAdvert() {
        AdvertController.getAdvert();
    }


    /**
     * 开启首页
     *
     */
    @OnClick(R.id.start_btn)
    public void onStartClick(View view) {
        intentToMainActivity();
        PreferenceUtils.setFirstOpen(GuideActivity.this, false);
    }

    @OnClick(R.id.back)
    public void onBackClick(View view) {
        finish();
    }

    /**
     * 跳转到 首页
     */
    private void intentToMainActivity() {
        // Every branch ends in finish, so this screen never stays under the login, advert or main
        // screen.
        if (!AccountManager.getInsatnce().getAccountInfo().isLoginUser()) {
            CommonUtils.openLoginRegisteActiviy(this, LoginRegistActivity.UNSHOW_BACK, false); //启动登录注册页面
        } else {
            Map<String, String> param = new HashMap<>();

            Uri uri = getIntent().getData();
            // The launching Uri, or null when there is none, is passed on as web_param so the next
            // screen can act on a deep link.
            param.put("web_param", uri == null ? null : uri.toString());

            // A later launch with an advert cached goes to the advert. A first launch that reaches
            // here through the start button has isFirstOpen true, so it skips the advert and opens
            // MainActivity. In forced mode isFirstOpen is never set and stays false.
            if (!isFirstOpen && AdvertController.hasAdvert()) {//显示广告
                startAdvert(param);
            } else {
                startMain(param);
            }
        }

        finish();
    }

    private void startAdvert(Map<String, String> param) {
        AdvertController.startAdvert(this, param);
    }

    private void startMain(Map<String, String> param) {
        String action = ActivityOperateAction.getActivityActionUrl(MainActivity.class.getName(), param);
        ActionUtils.runAction(this, action);
    }


    /**
     * Pages are built once in initPagerViews and reused. instantiateItem adds the stored view and
     * returns it as the key, and destroyItem removes the same view, so isViewFromObject can
     * compare by identity.
     */
    class GuidePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = views.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = views.get(position);
            container.removeView(view);
        }
    }


    private void clearUserData() {
        // Runs only when the installed version code equals 16. The stored flag makes the clearing
        // happen once, not on every launch.
        if (AppInfo.getAppInfo(getApplicationContext()).getVersionCode() == 16) {
            boolean isClear = PreferenceUtils.isUserDataClear(getApplicationContext());
            if (!isClear) {
                PreferenceUtils.clearUserData(getApplicationContext());
                PreferenceUtils.setUserDataClear(getApplicationContext(), true);
            }
        }
    }
}
