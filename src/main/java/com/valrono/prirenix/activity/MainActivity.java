/*
 * Main screen of the app, with a bottom bar of four tabs whose fragments are created on first use
 * and then switched by hiding the others and showing or adding the chosen one. onCreate reads the
 * login state once into islogin, picks the first tab from it, runs one-time startup work and
 * finally handles any deep-link Uri in the launch intent. Each resume of a logged-in user chains
 * up to three guide overlays: the home highlight, the post button, then the opened post menu.
 * Dismissing them can lead to the app-version check, which onResume also runs. One static Handler
 * drives every delayed step and the two short-lived tap flags.
 */
package com.valrono.prirenix.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.socialize.UMShareAPI;
import com.valrono.prirenix.PrireNixApp;
import com.valrono.prirenix.R;
import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.action.action.operate.ActivityOperateAction;
import com.valrono.prirenix.action.action.operate.ControllerAction;
import com.valrono.prirenix.appstate.Event.EventHandler;
import com.valrono.prirenix.bean.Message.DynamicCountBean;
import com.valrono.prirenix.bean.appversion.AppBean;
import com.valrono.prirenix.controllor.GameController;
import com.valrono.prirenix.controllor.GuideProcessControllor;
import com.valrono.prirenix.controllor.ImageProcessController;
import com.valrono.prirenix.controllor.MessageController;
import com.valrono.prirenix.device.AppInfo;
import com.valrono.prirenix.device.DeviceAppInfo;
import com.valrono.prirenix.device.DeviceInfoBuilder;
import com.valrono.prirenix.fragment.BaseStateFragment;
import com.valrono.prirenix.fragment.DiscoveryFragment;
import com.valrono.prirenix.fragment.HomePageFragment;
import com.valrono.prirenix.fragment.SelfCenterFragment;
import com.valrono.prirenix.fragment.UserMessageFragment;
import com.valrono.prirenix.menu.PromotedMenuLayout;
import com.valrono.prirenix.utlis.CommonUrl;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.PrireNixAppDownloadHelper;
import com.valrono.prirenix.utlis.PreferenceUtils;
import com.valrono.prirenix.utlis.ToastUtils;
import com.valrono.prirenix.utlis.camera.DensityUtil;
import com.valrono.prirenix.utlis.http.ClientUtils;
import com.valrono.prirenix.view.SelectableLayout;
import com.valrono.prirenix.view.guide.GuideWindow;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends BaseActivity implements MessageController.DynamicObserver {

    private static final String TAG = "MainActivity";
    /**
     * Query parameter of the launch Uri that holds a second, nested Uri string; showActive reads
     * its act parameter.
     */
    public static final String WEB_PARAM = "web_param";
    /**
     * Length in milliseconds of the window that exist() opens: a second back press inside it
     * closes the screen.
     */
    public static final long exitDelay = 1500L;
    /**
     * Length in milliseconds of the window in which a second tap on the visible tab counts as a
     * double tap.
     */
    public static final long toTopDelay = 1000L;
    /**
     * Armed by exist() and cleared by a delayed runnable exitDelay ms later; onBackPressed
     * finishes only while it is true.
     */
    private boolean canExit;
    /**
     * Armed by the first tap on an already visible tab and cleared toTopDelay ms later by a posted
     * runnable.
     */
    private boolean canToTop;
    /**
     * Tab codes kept in currentFragmentCode. NO_FRAGMENT_ADD (-1) matches no tab, so the first
     * showFragment call always runs.
     */
    private static final int FRAGMENT_HOME_PAGE = 0;
    private static final int FRAGMENT_INTEREST = 1;
    private static final int FRAGMENT_USERMESSAGE = 2;
    private static final int FRAGMENT_USER_CENTER = 3;
    private static final int NO_FRAGMENT_ADD = -1;
    // 发帖引导中各高亮区域的序号
    private static final int POSITION_VIDEO = 0;
    private static final int POSITION_VIDEO_TEXT = 1;
    private static final int POSITION_CAMERA = 2;
    private static final int POSITION_CAMERA_TEXT = 3;
    private static final int POSITION_ALBUM = 4;
    private static final int POSITION_ALBUM_TEXT = 5;
    /**
     * Set once a new-version dialog has been shown, so later checkNewVersion calls skip the
     * request and only call CommonUtils.checkHasActive.
     */
    private boolean isNewVersionShow;
    @ViewInject(R.id.home_page)
    private SelectableLayout publicSquareLayout;
    @ViewInject(R.id.discovery)
    private SelectableLayout interestLayout; // 发现
    @ViewInject(R.id.message)
    private SelectableLayout messageLayout; // 消息
    @ViewInject(R.id.user_center)
    private SelectableLayout userCenterLayout; // 个人中心
    @ViewInject(R.id.fragment_root)
    private View fragmentRoot; // 中布局
    @ViewInject(R.id.menu_view)
    private PromotedMenuLayout menuLayout;
    @ViewInject(R.id.already_login_layout)
    private View alreadyLoginLayout; // 登录或者注册
    @ViewInject(R.id.reminder)
    private View reminder;
    @ViewInject(R.id.reminder2)
    private View reminder2;

    /**
     * Static and shared by every instance; it posts the deferred intent handling, the guide steps
     * and both flag-reset timers.
     */
    private static Handler mHandler = new Handler();
    private HomePageFragment homePageFragment;
    private DiscoveryFragment discoveryFragment;
    private UserMessageFragment messageFragment;
    private SelfCenterFragment selfCenterFragment;
    private int currentFragmentCode = NO_FRAGMENT_ADD;
    /**
     * Assigned only in checkIsLogin, which only onCreate calls, so it keeps the login state seen
     * when the activity was created.
     */
    private boolean islogin;
    private View deleteLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        ViewUtils.inject(this);
        // Must run first: setDefaultSelected and isFirstOpenDialog read islogin, and for a
        // logged-in user isFirstOpenDialog uses homePageFragment, which only setDefaultSelected
        // has created at that point.
        checkIsLogin();
        setDefaultSelected();
        setMenu();
        checkNetWork();
        isFirstOpenDialog();
        addDynamicObserver();
        handleDeviceActive();
        syncGame();
        initImageLoad();
        // Last step, so the deep link is handled after the tabs, menu and observers are in place.
        initData();
    }


    private void initData() {
        // A delay of 0 still defers the work until onCreate and the message being run have
        // finished, so any activity launched here opens after the main screen is set up.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = getIntent();
                Uri uri = intent.getData();
                if (uri != null) {
                    // An advertLink parameter takes priority. For example
                    // "...?advertLink=L&web_param=P" runs L and ignores P.
                    if (hasAdvert(uri)) {
                        showAdvert(uri);
                    } else {
                        showActive(uri);
                    }
                }

            }
        }, 0);
    }

    /**
     * 展示广告
     *
     * @param uri
     */
    private void showAdvert(Uri uri) {
        // The link is handed as it is to ActionUtils.runAction, which resolves it to an action.
        String link = uri.getQueryParameter("advertLink");
        ActionUtils.runAction(this, link);
    }

    /**
     * 是否包含广告
     *
     * @param uri
     * @return
     */
    private boolean hasAdvert(Uri uri) {
        return !TextUtils.isEmpty(uri.getQueryParameter("advertLink"));
    }

    /**
     * 展示活动页面
     *
     * @param uri
     */
    private void showActive(Uri uri) {
        String param = uri.getQueryParameter(WEB_PARAM);
        if (param == null) {
            return;
        }
        Uri parseUri = Uri.parse(param);
        String act = parseUri.getQueryParameter("act");
        if ("hotActive".equals(act)) {
            String actionUrl = ActivityOperateAction.getActivityActionUrl(HotActiveActivity.class.getName(), null);
            ActionUtils.runAction(this, actionUrl);
        }

    }

    private void addDynamicObserver() {
        // The observer is registered only when account info is available. onDestroy removes it in
        // every case.
        if ((AccountManager.getInsatnce().getAccountInfo()).isAvailable()) {
            MessageController.getInstance().addDynamicObserver(this);
        }
    }

    private void isFirstOpenDialog() {
        // Only for a logged-in user, and only while the preference flag is still set. The flag is
        // cleared right after AlertActivity is launched with extra_type "3", so the alert shows
        // once.
        if (islogin) {
            boolean isFirstOpenDialog = PreferenceUtils.getShouldShowGameChecker(this);
            if (!isFirstOpenDialog)
                return;
            // Marks the home fragment to refresh on its next resume, which follows when the alert
            // is closed.
            homePageFragment.setRefreshOnResume(true);
            Map<String, String> params = new HashMap<>();
            params.put("extra_type", "3");
            String action = ActivityOperateAction.getActivityActionUrl(AlertActivity.class.getName(), params);
            ActionUtils.runAction(this, action);
            PreferenceUtils.setShouldShowGameChecker(this, false);
        }
    }

    private void checkIsLogin() {
        // A user counts as logged in only when the account info is available and it reports a
        // login user. Otherwise islogin is false.
        if ((AccountManager.getInsatnce().getAccountInfo()).isAvailable()) {
            islogin = AccountManager.getInsatnce().getAccountInfo().isLoginUser();
        } else {
            islogin = false;
        }
    }

    private void setDefaultSelected() {
        if (islogin) {
            // Logged-in users start on the home tab and guests on discovery. The boolean order is
            // home, discovery, message, user center, as setSelected expects.
            setSelected(true, false, false, false);
            showPublicSquare();
        } else {
            setSelected(false, true, false, false);
            showInterest();
        }
    }

    @Override
    protected boolean isWhiteTitleBg() {
        return true;
    }

    @OnClick(value = R.id.home_page)
    public void onPublicSquareClick(View v) {
        // Runs before the tab switch so that only a tap on the tab that is already visible counts
        // toward a double tap.
        onTabDoubleClick(homePageFragment);
        setSelected(true, false, false, false);
        showPublicSquare();


    }

    @OnClick(value = R.id.discovery)
    public void onFriendsClick(View view) {

        onTabDoubleClick(discoveryFragment);
        setSelected(false, true, false, false);
        showInterest();

    }

    @OnClick(value = R.id.message)
    public void onMessageClick(View view) {

        onTabDoubleClick(messageFragment);
        setSelected(false, false, true, false);
        showMessage();

    }

    @OnClick(value = R.id.user_center)
    public void onUserCenterClick(View view) {

        onTabDoubleClick(selfCenterFragment);
        setSelected(false, false, false, true);
        showUserCenter();

    }

    private void onTabDoubleClick(BaseStateFragment fragment) {
        // Null means the tab was never opened. A fragment that is not visible means this tap
        // switches tabs, so nothing is armed in either case.
        if (fragment != null && fragment.isVisible()) {
            // First tap arms canToTop for toTopDelay (1000 ms). A tap inside that window calls
            // onTabDoubleClick. canToTop is not reset by that call, so a third tap inside the same
            // window fires again.
            if (!canToTop) {
                canToTop = true;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        canToTop = false;
                    }
                }, toTopDelay);
            } else {
                fragment.onTabDoubleClick();
            }
        }
    }

    private void showLoginActivity(String type) {
        // The type is sent to LoginRegistActivity as its dataType parameter through an action URL.
        Map<String, String> params = new HashMap<>();
        params.put("dataType", type);
        final String action = ActivityOperateAction.getActivityActionUrl(LoginRegistActivity.class.getName(), params);
        ActionUtils.runAction(this, action);
    }

    /**
     * Needs at least four values, in the order home, discovery, message, user center. Fewer throw
     * ArrayIndexOutOfBoundsException, and extra values are ignored.
     */
    public void setSelected(boolean... booleans) {
        publicSquareLayout.setSelected(booleans[0]);
        interestLayout.setSelected(booleans[1]);
        messageLayout.setSelected(booleans[2]);
        userCenterLayout.setSelected(booleans[3]);
    }

    private void showPublicSquare() {
        // Each tab fragment is created at most once and reused on every later switch, so its state
        // lasts across tab changes.
        if (homePageFragment == null) {
            homePageFragment = new HomePageFragment();
        }
        showFragment(FRAGMENT_HOME_PAGE);
    }

    private void showInterest() {
        if (discoveryFragment == null) {
            discoveryFragment = new DiscoveryFragment();
        }
        showFragment(FRAGMENT_INTEREST);
    }

    private void showMessage() {
        if (messageFragment == null) {
            messageFragment = new UserMessageFragment();
        }
        showFragment(FRAGMENT_USERMESSAGE);
    }

    private void showUserCenter() {
        if (selfCenterFragment == null) {
            selfCenterFragment = new SelfCenterFragment();
        }
        showFragment(FRAGMENT_USER_CENTER);
    }

    private void showFragment(int fragmentCode) {
        // Re-selecting the current tab does nothing, including no unread-count refresh. Each case
        // lists the other three fragments first and the target last, as the varargs overload
        // expects.
        if (fragmentCode != currentFragmentCode) {
            switch (fragmentCode) {
                case FRAGMENT_HOME_PAGE:
                    showFragment(discoveryFragment, messageFragment, selfCenterFragment, homePageFragment);
                    getDynamicsUnReadCount();
                    break;

                case FRAGMENT_INTEREST:
                    showFragment(homePageFragment, selfCenterFragment, messageFragment, discoveryFragment);
                    getDynamicsUnReadCount();
                    break;

                case FRAGMENT_USERMESSAGE:
                    showFragment(discoveryFragment, homePageFragment, selfCenterFragment, messageFragment);
                    getDynamicsUnReadCount();
                    break;
                case FRAGMENT_USER_CENTER:
                    showFragment(messageFragment, discoveryFragment, homePageFragment, selfCenterFragment);
                    getDynamicsUnReadCount();
                    break;
            }
            // Updated after the switch, even when the code matches no case.
            currentFragmentCode = fragmentCode;

        }
    }

    /**
     * 显示Fragment
     *
     * @param fragments Fragment列表,最后一个为将要显示的Fragment,其余为将要隐藏的
     */
    private void showFragment(BaseStateFragment... fragments) {
        // Null entries are tabs not yet created and are skipped. Hidden fragments get onHidden. A
        // fragment already added is shown and gets onShow. One not yet added is added to
        // fragment_root instead, which makes it visible but does not call onShow.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // 不需要添加动画
        for (int i = 0; i < fragments.length; i++) {
            if (i < fragments.length - 1) {
                // 隐藏Fragment
                if (fragments[i] != null && fragments[i].isAdded()) {
                    transaction.hide(fragments[i]);
                    fragments[i].onHidden();
                }
            } else {
                // 显示Fragment
                if (fragments[i] != null && fragments[i].isAdded()) {
                    transaction.show(fragments[i]);
                    fragments[i].onShow();
                } else {
                    if (fragments[i] != null && !fragments[i].isAdded()) {
                        // 添加Fragment
                        transaction.add(R.id.fragment_root, fragments[i]);
                    }
                }
            }
        }
        // Commits one transaction for all hides and the show; the support library applies it
        // asynchronously.
        transaction.commit();

    }

    /*
    * 获取未读数
    * */
    private void getDynamicsUnReadCount() {
        // Asks MessageController for the unread count on every real tab switch, but only when
        // account info is available.
        if ((AccountManager.getInsatnce().getAccountInfo()).isAvailable()) {
            MessageController.getInstance().getDynamicsUnReadCount();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Uses the live account state rather than islogin. The posted guide runnable still checks
        // islogin as well.
        if (AccountManager.getInsatnce().getAccountInfo().isLoginUser()) {
            showMainGuide();
        }
        // Runs on every resume. It returns early while guides are pending for a logged-in user,
        // and isNewVersionShow keeps the dialog from repeating.
        checkNewVersion();
    }

    /**
     * 显示主界面引导
     */
    private void showMainGuide() {
        // The 500 ms delay gives the home page time to lay out before its highlight rectangle is
        // read.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only when the user was logged in at creation and the home tab is current once
                // the delay has passed.
                if (islogin && currentFragmentCode == FRAGMENT_HOME_PAGE) {
                    Rect highLightRect = homePageFragment.getHeightLightRect();
                    Bitmap tipBitmap = BitmapFactory.decodeResource(MainActivity.this.getResources(),
                            R.drawable.yd_home);
                    // tipRect 设置相对屏幕的位置
                    Rect tipRect = new Rect();
                    // Tip spans the screen less 10 dp on each side and starts 10 dp below the
                    // highlight. For example, at width 1080 and density 3 it runs from 30 to 1050,
                    // with its top at highlight.bottom + 30 and its bottom at top plus the bitmap
                    // height.
                    tipRect.left = DensityUtil.dip2px(getApplicationContext(), 10);
                    tipRect.right = DensityUtil.getScreenWidth(getApplicationContext())
                            - DensityUtil.dip2px(getApplicationContext(), 10);
                    tipRect.top = highLightRect.bottom + DensityUtil.dip2px(getApplicationContext(), 10);
                    tipRect.bottom = tipRect.top + tipBitmap.getHeight();
                    Bitmap closeBitmap = BitmapFactory.decodeResource(MainActivity.this.getResources(),
                            R.drawable.yd_know_btn);
                    Rect closeRect = GuideProcessControllor.getCloseRect(MainActivity.this
                            .getApplicationContext(), closeBitmap);
                    // 注意高亮的顺序，需要按照控件在屏幕上可见的顺序加入
                    GuideProcessControllor.showMainGuide(MainActivity.this, highLightRect, tipBitmap, tipRect,
                            closeBitmap, closeRect, new GuideWindow.OnDismissListener() {
                                @Override
                                public void onDismiss(boolean clickHighLight, boolean clickClose, int clickIndex) {
                                    // Every way of dismissing the main guide leads on to the
                                    // post-button guide.
                                    showPostGuide();
                                }
                            });
                }


            }

        }, 500);

    }

    /**
     * 显示发帖界面引导，需要在主界面引导显示后调用
     */
    private void showPostGuide() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skipped if the user has left the home tab during the 100 ms delay.
                if (currentFragmentCode == FRAGMENT_HOME_PAGE) {
                    Rect[] highLightRect = new Rect[1];
                    // One highlight only: the menu's main button.
                    highLightRect[0] = menuLayout.getHighLightRect();
                    Bitmap tipBitmap = BitmapFactory.decodeResource(MainActivity.this.getResources(),
                            R.drawable.yd_fb);
                    Rect tipRect = new Rect();
                    tipRect.left = 0;
                    tipRect.right = DensityUtil.getScreenWidth(getApplicationContext());
                    // Tip is full width, with its bottom 60 dp above the screen bottom. At height
                    // 1920 and density 3 the bottom is 1920 - 180 = 1740 and the top is 1740 minus
                    // the bitmap height.
                    tipRect.bottom = DensityUtil.getScreenHeight(getApplicationContext()) -
                            DensityUtil.dip2px(getApplicationContext(), 60);
                    tipRect.top = tipRect.bottom - tipBitmap.getHeight();
                    Bitmap closeBitmap = BitmapFactory.decodeResource(MainActivity.this.getResources(),
                            R.drawable.btn_cancle);
                    Rect closeRect = GuideProcessControllor.getPostCloseRect(MainActivity.this
                            .getApplicationContext(), closeBitmap);
                    // 注意高亮的顺序，需要按照控件在屏幕上可见的顺序加入，先上后下，先左后右
                    GuideProcessControllor.showPostGuide(MainActivity.this, highLightRect, tipBitmap, tipRect,
                            closeBitmap, closeRect, "guide_menu", new GuideWindow.OnDismissListener() {
                                @Override
                                public void onDismiss(boolean clickHighLight, boolean clickClose, int clickIndex) {
                                    // Any dismissal other than the close button opens the menu,
                                    // which fires the menu-open listener and so the third guide.
                                    // Closing goes straight to the version check.
                                    if (!clickClose) {
                                        menuLayout.openMenu();
                                    } else {
                                        checkNewVersion();
                                    }
                                }
                            });
                }

            }
        }, 100);
    }

    /**
     * 设置帖子菜单
     */
    private void setMenu() {
        menuLayout.setMenuMarginBottom(getResources().getDimensionPixelSize(R.dimen.menu_margin_bottom));
        menuLayout.setMenuOpenBgAlpha(0.85f);
        menuLayout.addMainItem(R.drawable.fabu_selector);
        menuLayout.setTouchOutsideCancleable(true);
        menuLayout.setOnMenuItemClickListener(new PromotedMenuLayout.OnMenuItemClickListener() {

            @Override
            public void onMenuItemClickListener(int id, boolean isMainMenu) {
                // Taps on the main item do nothing here. A guest tapping a sub-item is sent to
                // login and the menu closes without opening any of the three screens.
                if (!isMainMenu) {
                    if (!islogin) { // 如果没有登录，跳转到登录界面
                        CommonUtils.openLoginRegisteActiviy(MainActivity.this);
                        menuLayout.closeMenu();
                        return;
                    } else {
                        if (id == R.id.camera_icon) {// 跳转到拍照Activity
                            showCamera();
                        } else if (id == R.id.album_icon) { // 跳转到打开相册Activity
                            showAlbum();
                        } else if (id == R.id.video_icon) { // 跳转到小视频拍摄显示
                            showVideo();
                        }
                        menuLayout.closeMenu();
                    }
                }
            }
        });
        menuLayout.setOnMenuOpenListener(new PromotedMenuLayout.OnMenuOpenListener() {

            @Override
            public void onMenuOpen() {
                // The menu-item guide runs only for users logged in at creation. The 200 ms delay
                // lets the opened items be laid out before their rectangles are read.
                if (islogin) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Rect[] highLightRects = menuLayout.getItemRects();
                            Bitmap tipBitmap = BitmapFactory.decodeResource(MainActivity.this.getResources(),
                                    R.drawable.yd_xzfs);
                            Rect tipRect = new Rect();
                            // Tip is centred horizontally and sits directly above the first item
                            // rectangle. At width 1080 and bitmap width 600, left is 240 and right
                            // is 840. getItemRects must return at least one rectangle.
                            tipRect.left = (DensityUtil.getScreenWidth(getApplicationContext())
                                    - tipBitmap.getWidth()) / 2;
                            tipRect.right = tipRect.left + tipBitmap.getWidth();
                            tipRect.bottom = highLightRects[0].top;
                            tipRect.top = tipRect.bottom - tipBitmap.getHeight();
                            Bitmap closeBitmap = BitmapFactory.decodeResource(MainActivity.this.getResources(),
                                    R.drawable.btn_cancle);
                            Rect closeRect = GuideProcessControllor.getPostCloseRect(MainActivity.this
                                    .getApplicationContext(), closeBitmap);
                            // 注意高亮的顺序，需要按照控件在屏幕上可见的顺序加入
                            GuideProcessControllor.showPostGuide(MainActivity.this, highLightRects, tipBitmap, tipRect,
                                    closeBitmap, closeRect, "guide_xuanze", new GuideWindow.OnDismissListener() {
                                        @Override
                                        public void onDismiss(boolean clickHighLight, boolean clickClose, int clickIndex) {
                                            // Each item has an icon index and a text index: video
                                            // 0 and 1, camera 2 and 3, album 4 and 5. A tap on
                                            // either opens that item's screen, then the menu
                                            // closes.
                                            if (clickHighLight) {
                                                if (POSITION_CAMERA == clickIndex ||
                                                        POSITION_CAMERA_TEXT == clickIndex) {// 跳转到拍照Activity
                                                    showCamera();
                                                } else if (POSITION_ALBUM == clickIndex ||
                                                        POSITION_ALBUM_TEXT == clickIndex) {// 跳转到打开相册Activity
                                                    showAlbum();
                                                } else if (clickIndex == POSITION_VIDEO ||
                                                        POSITION_VIDEO_TEXT == clickIndex) {// 跳转到小视频
                                                    showVideo();
                                                }
                                                menuLayout.closeMenu();
                                            } else if (clickClose) {
                                                checkNewVersion();
                                            }

                                        }
                                    });
                        }
                    }, 200);
                }
            }
        });
    }


    /**
     * 显示打开小视频界面
     */
    private void showVideo() {
        // Uses the same startAlbum controller method as showAlbum. Only isVideoAlbum, given as the
        // string "true" or "false", decides between video and image picking.
        Map<String, String> param = new HashMap<>();
        param.put("isPublish", String.valueOf(true));
        param.put("imgClickAction", CropActivity.class.getName());
        param.put("isVideoAlbum", String.valueOf(true));
        String action = ControllerAction.getActionUri(ImageProcessController.class.getName(),
                "startAlbum", param);
        ActionUtils.runAction(this, action);
    }

    /**
     * 显示打开相机界面
     */
    private void showCamera() {
        // The camera only gets the isPublish flag, with no crop action or album type.
        Map<String, String> param = new HashMap<>();
        param.put("isPublish", String.valueOf(true));
        String action = ControllerAction.getActionUri(ImageProcessController.class.getName(),
                "startCamera", param);
        ActionUtils.runAction(this, action);
    }

    /**
     * 显示打开相册界面
     */
    private void showAlbum() {
        Map<String, String> param = new HashMap<>();
        param.put("isPublish", String.valueOf(true));
        param.put("imgClickAction", CropActivity.class.getName());
        // 打开图片
        param.put("isVideoAlbum", String.valueOf(false));
        String action = ControllerAction.getActionUri(ImageProcessController.class.getName(),
                "startAlbum", param);
        ActionUtils.runAction(this, action);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removed whether or not onCreate registered it.
        MessageController.getInstance().removeDynamicObserver(this);
        // Clears the data the app object caches when the main screen is destroyed.
        PrireNixApp.INSATNCE.clearCacheData();
    }

    @Override
    public void onBackPressed() {
        // Every back press, even one that only closes the menu, clears the show-post-guide
        // preference.
        PreferenceUtils.setShouldShowPostGuide(getApplicationContext(), false);
        // 点击两次退出
        if (menuLayout.isMenuOpened()) {
            menuLayout.closeMenu();
        } else if (canExit) {
            ToastUtils.dismissProgress();
            super.onBackPressed();
        } else {
            Toast.makeText(this, R.string.click_exit, Toast.LENGTH_SHORT).show();
            exist();
        }

    }

    private void exist() {
        // The flag is reset by a delayed runnable on the shared handler, so a press after
        // exitDelay starts the cycle over.
        canExit = true;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                canExit = false;
            }
        }, exitDelay);
    }

    public static void showMain(Activity activity) {
        // Static entry point: other screens open the main screen through an action URL with no
        // parameters.
        String action = ActivityOperateAction.getActivityActionUrl(MainActivity.class.getName(), null);
        ActionUtils.runAction(activity, action);

    }

    public void checkNetWork() {
    }

    /**
     * Bar with dialog_ok and dialog_cancle for a page's delete mode, laid over the bottom of the
     * screen. Made on the first call, hidden until the page shows it.
     */
    public View getDeleteLayout() {
        // Built at most once, so repeated calls never add a second bar to the content.
        if (deleteLayout == null) {
            deleteLayout = View.inflate(this, R.layout.main_delete_layout, null);
            deleteLayout.setVisibility(View.INVISIBLE);
            addContentView(deleteLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        return deleteLayout;
    }


    private void checkNewVersion() {
        // While any of the three guide preferences is still set and the user was logged in at
        // creation, no check is made, so the version dialog cannot cover a guide. Guests are
        // checked in every case.
        if (PreferenceUtils.getShouldShowMainGuide(getApplicationContext())
                || PreferenceUtils.getShouldShowPostGuide(getApplicationContext())
                || PreferenceUtils.getShouldShowLevelGuide(this)) {
            if (islogin) { // 登录状态下还有引导未显示时不检查新版本
                return;
            }
        }
        // After a dialog has been shown once in this activity, later calls skip the request and
        // only call checkHasActive.
        if (isNewVersionShow) {
            CommonUtils.checkHasActive(this);
            return;
        }
        AppInfo appInfo = AppInfo.getAppInfo(this);
        DeviceAppInfo deviceInfo = DeviceInfoBuilder.getDeviceAppInfo();
        String url = CommonUrl.getAppVersionUrl(appInfo, deviceInfo);
        // The version query is built from app and device info. Every outcome ends in either the
        // install dialog or checkHasActive.
        ClientUtils.get(url, new ClientUtils.RequestCallback<AppBean>() {
            @Override
            public void onSuccess(AppBean appBean) {
                // A missing version object or an empty version string means no update, and
                // checkHasActive runs instead of the dialog.
                if (appBean.getAppVersion() == null || TextUtils.isEmpty(appBean.getAppVersion().getAppVersion())) {
                    CommonUtils.checkHasActive(MainActivity.this);
                } else {
                    isNewVersionShow = true;
                    showInstallNewVersionDialog(appBean.getAppVersion());
                }
            }

            @Override
            public void onFailed(int state, String message) {
                CommonUtils.checkHasActive(MainActivity.this);

            }
        }, AppBean.class);
    }

    /**
     * Takes the bean AppInfo type, spelled out in full because the imported AppInfo is the device
     * one. The final true is passed through to the download helper.
     */
    private void showInstallNewVersionDialog(com.valrono.prirenix.bean.appversion.AppInfo appInfo) {
        PrireNixAppDownloadHelper.getHelper().showInstallNewVersionDialog(this, appInfo, true);
    }

    @Override
    public void onDynamicChanged(DynamicCountBean dynamicCountBean) {
        // Only the first reminder view follows the count: it shows for any count above zero and is
        // removed from layout at zero or below.
        int count = dynamicCountBean.getCount();
        if (count > 0) {
            reminder.setVisibility(View.VISIBLE);
        } else {
            reminder.setVisibility(View.GONE);
        }
    }

    public void handleDeviceActive() {
        // Sends the "activate" event at most once per install, and only when account info is
        // available. The flag is saved right after the event is dispatched, whatever the event's
        // outcome.
        if (!PreferenceUtils.isDeviceActive(PrireNixApp.INSATNCE)
                && AccountManager.getInsatnce().getAccountInfo().isAvailable()) {
            EventHandler.instance.handleEvent(EventHandler.LEVEL_NECESSARY, "activate");
            PreferenceUtils.setDeviceActived(PrireNixApp.INSATNCE, true);
        }
    }

    public void syncGame() {
        // Asks GameController to sync only when account info is available.
        if (AccountManager.getInsatnce().getAccountInfo().isAvailable()) {
            GameController.getInstance().syncGame();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on to the Umeng share SDK as well as the normal handling.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    private void initImageLoad() {
        // Sets up the global ImageLoader singleton with three worker threads below normal
        // priority, decoded images up to 480x800 in memory, and a 50 MB disk cache of at most 100
        // files.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).threadPriority(Thread.NORM_PRIORITY - 2)
                .memoryCacheExtraOptions(480, 800)
                .denyCacheImageMultipleSizesInMemory()
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCacheSize(2 * 1024 * 1024)
                .memoryCacheSizePercentage(13)
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileCount(100)
                .writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(config);

    }
}
