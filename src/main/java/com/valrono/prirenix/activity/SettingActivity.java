/*
 * Settings screen: it shows the cache size and app version, sends each settings row to its target
 * screen or to login/register for users who are not logged in, and handles cache clearing, version
 * checks, logout and opening or downloading recommended apps. onCreate injects the views before
 * setupView and setAction, because both use the injected fields. Login state is read at creation
 * for the row actions and read again on the clear-cache and logout clicks. Cache size is summed
 * and cleared on background threads that post UI changes back with runOnUiThread. isChecking
 * blocks overlapping version checks until CheckViewCallback clears it.
 */
package com.valrono.prirenix.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valrono.prirenix.PrireNixApp;
import com.valrono.prirenix.R;
import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.action.action.operate.ActivityOperateAction;
import com.valrono.prirenix.action.action.operate.ControllerAction;
import com.valrono.prirenix.appstate.Event.EventHandler;
import com.valrono.prirenix.bean.appversion.AppBean;
import com.valrono.prirenix.component.ClickableRelativeLayout;
import com.valrono.prirenix.controllor.CommonController;
import com.valrono.prirenix.controllor.OnDataCallback;
import com.valrono.prirenix.device.AppInfo;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.ToastUtils;
import com.valrono.prirenix.utlis.storage.FileUtils;
import com.valrono.prirenix.utlis.storage.StorageInfo;
import com.valrono.prirenix.view.alertview.AlertView;
import com.valrono.prirenix.view.alertview.OnBackPressListener;
import com.valrono.prirenix.view.alertview.OnItemClickListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置--包括清除缓存、版本更新、联系我们、关于我们等
 */
public class SettingActivity extends BaseActivity {
    private final static String TAG = "SettingActivity";

    @ViewInject(R.id.tv_logout)
    private TextView tvLogOut;
    @ViewInject(R.id.check_version_layout)
    private ClickableRelativeLayout checkVersionLayout;
    @ViewInject(R.id.version)
    private TextView versionTextView;
    @ViewInject(R.id.login_out_layout)
    private ClickableRelativeLayout loginoutLayout;
    @ViewInject(R.id.feedback_layout)
    private ClickableRelativeLayout feedbackLayout;
    @ViewInject(R.id.about_us_layout)
    private ClickableRelativeLayout aboutUsLayout;
    @ViewInject(R.id.bind_phone_layout)
    private ClickableRelativeLayout bindPhoneLayout;
    @ViewInject(R.id.modify_password_layout)
    private ClickableRelativeLayout modifyPwdLayout;
    @ViewInject(R.id.black_list_layout)
    private ClickableRelativeLayout blackListLayout;
    @ViewInject(R.id.privacy_layout)
    private ClickableRelativeLayout privacyLayout;
    @ViewInject(R.id.rl_sina_game)
    private RelativeLayout rl_sina_game;
    @ViewInject(R.id.rl_game_tui)
    private RelativeLayout rl_game_tui;
    @ViewInject(R.id.rl_national_strategy)
    private RelativeLayout rl_national_strategy;

    @ViewInject(R.id.cache)
    private TextView cacheSizeView;

    // 检查版本中
    private boolean isChecking;
    /**
     * Built on the first clear-cache click and reused afterwards, so its listener and texts are
     * set only once.
     */
    private AlertView alertView;
    /**
     * Built on the first logout click by a logged-in user and reused for later clicks.
     */
    private AlertView logoutDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_layout);
        // Must come after setContentView so the annotated ids can be found in the inflated layout,
        // and before setupView and setAction, which use the injected fields.
        ViewUtils.inject(this);
        setupView();
        setAction();
    }

    private void setupView() {
        // Only the label changes for guests; the row's click still goes through showLogoutDialog,
        // which sends guests to login.
        if (!AccountManager.getInsatnce().getAccountInfo().isLoginUser()) {
            tvLogOut.setText(R.string.now_login);
        }

        setCacheSize();
        setVersion();
    }

    /**
     * 设置缓存大小
     */
    private void setCacheSize() {
        // Folder sizes are read off the UI thread, and the text is set in a posted Runnable
        // because views may only be changed on the UI thread.
        new Thread() {
            public void run() {
                // Byte total of the image, crop and apk folders: the same three folders clearCache
                // empties, so the figure shown matches what a clear removes.
                long size = 0;
                StorageInfo info = FileUtils.getImgPath();
                size += FileUtils.getFolderSize(info.getFile());

                size += FileUtils.getFolderSize(FileUtils.cropFile().getFile());

                size += FileUtils.getFolderSize(FileUtils.getApkPath().getFile());

                // Declared final so the anonymous Runnable below can capture it.
                final String strSize = FileUtils.formatSize(size);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cacheSizeView.setText(strSize);
                    }
                });
            }
        }.start();
    }

    private void setVersion() {
        String version = AppInfo.getAppInfo(this).getShortVersionName();
        versionTextView.setText(version);
    }

    @Override
    protected boolean isWhiteTitleBg() {
        return true;
    }

    private void setAction() {
        // Guests get the login/register action on the bind-phone, black-list and privacy rows;
        // logged-in users get activity action URLs built from each target class name with no
        // parameters, with LEVEL_POSSIBLE event names set on two rows.
        if (!AccountManager.getInsatnce().getAccountInfo().isLoginUser()) {
            String action = CommonUtils.getOpenLonginRegisterActivityAction();
            bindPhoneLayout.setAction(action);
            blackListLayout.setAction(action);
            privacyLayout.setAction(action);
        } else {
            bindPhoneLayout.setAction(ActivityOperateAction.getActivityActionUrl(BindPhoneNumActivity.class.getName(), null));
            blackListLayout.setAction(ActivityOperateAction.getActivityActionUrl(BlackListActivity.class.getName(), null));
            blackListLayout.setEvent(EventHandler.LEVEL_POSSIBLE, "clickBlack");
            privacyLayout.setAction(ActivityOperateAction.getActivityActionUrl(PrivacyActivity.class.getName(), null));
            privacyLayout.setEvent(EventHandler.LEVEL_POSSIBLE, "clickPrivicy");
        }
        // Feedback and about-us open their screens whatever the login state.
        feedbackLayout.setAction(ActivityOperateAction.getActivityActionUrl(FeedBackActivity.class.getName(), null));
        feedbackLayout.setEvent(EventHandler.LEVEL_POSSIBLE, "feedBack");
        aboutUsLayout.setAction(ActivityOperateAction.getActivityActionUrl(AboutUsActivity.class.getName(), null));
        aboutUsLayout.setEvent(EventHandler.LEVEL_POSSIBLE, "aboutUs");
        AccountManager.getInsatnce().getPhone();

        if (!AccountManager.getInsatnce().getAccountInfo().isLoginUser()) {
            String action = CommonUtils.getOpenLonginRegisterActivityAction();
            modifyPwdLayout.setAction(action);
        } else {
            // The modify-password screen gets a "data_name" parameter holding the localized
            // modify-password text.
            Map<String, String> param = new HashMap<>();
            param.put("data_name", getString(R.string.modify_password_text));
            modifyPwdLayout.setAction(ActivityOperateAction.getActivityActionUrl(ModifyPasswordActivity.class.getName(), param));
        }
    }


    // 检查版本是否更新
    @OnClick(R.id.check_version_layout)
    public void onCheckVersionClicked(View view) {

        // isChecking is set before the request and cleared only in CheckViewCallback, so taps
        // while a check is running are ignored; it stays true until one of the callback's methods
        // runs.
        if (!isChecking) {
            isChecking = true;
            CheckViewCallback checkViewCallback = new CheckViewCallback();
            Map<String, String> param = new HashMap<>();
            // The callback goes into the action URI by its config key string, since the action is
            // a plain string run by ActionUtils.
            param.put("callback", checkViewCallback.getConfigKey());
            // The URI names CommonController's checkVersion method as the target.
            String action = ControllerAction.getActionUri(CommonController.class.getName(), "checkVersion", param);
            ActionUtils.runAction(this, action);
            EventHandler.instance.handleEvent(EventHandler.LEVEL_POSSIBLE, "checkVersion");
        }
    }

    @OnClick(R.id.back_layout)
    public void onBackClicked(View view) {
        finish();
    }


    @OnClick(R.id.login_out_layout)
    public void onLogOutClick(View view) {
        showLogoutDialog();
    }

    @OnClick(R.id.clear_cache_layout)
    public void onClearCacheClicked(View view) {
        // Guests are sent to login/register instead of seeing the clear-cache dialog.
        if (!AccountManager.getInsatnce().getAccountInfo().isLoginUser()) {
            CommonUtils.openLoginRegisteActiviy(this);
        } else {
            showCacheClear();
            EventHandler.instance.handleEvent(EventHandler.LEVEL_POSSIBLE, "clearCache");
        }

    }

    private void showCacheClear() {

        // The dialog is built only once; in its listener position -1 dismisses it and any other
        // position starts clearCache.
        if (alertView == null) {
            alertView = new AlertView(R.string.clear_cache_text, R.string.ensure_clear_cache, R.string.cancel, R.array.ensure, this, AlertView.Style.Alert, new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    if (position == -1) {
                        alertView.dismiss();
                    } else {
                        clearCache();
                    }
                }
            });
        }


        // The back listener is set again on each show; it dismisses the dialog and returns true to
        // mark the back press as handled.
        alertView.setOnBackPressListener(new OnBackPressListener() {
            @Override
            public boolean onBackPress() {
                alertView.dismiss();
                return true;
            }
        });

        // The isShowing check keeps a second tap from showing the dialog again while it is already
        // open.
        if (!alertView.isShowing()) {
            alertView.show();
        }
    }

    private void clearCache() {
        // Progress appears on the UI thread before the delete thread starts and is dismissed in
        // the posted Runnable once all three folders are done.
        ToastUtils.showProgress();
        new Thread() {
            public void run() {
                StorageInfo info = FileUtils.getImgPath();
                FileUtils.deleteFilesByDirectory(info.getFile());

                FileUtils.deleteFilesByDirectory(FileUtils.cropFile().getFile());

                FileUtils.deleteFilesByDirectory(FileUtils.getApkPath().getFile());

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.dismissProgress();
                        ToastUtils.showSuccess(R.string.clear_success, Toast.LENGTH_SHORT);
                        // The label is set straight to "0M" and is not measured again through
                        // setCacheSize.
                        cacheSizeView.setText("0M");
                    }
                });
            }
        }.start();
    }


    private void showLogoutDialog() {
        // Guests are sent to login/register and this screen closes, so no dialog is built.
        if (!AccountManager.getInsatnce().getAccountInfo().isLoginUser()) {
            CommonUtils.openLoginRegisteActiviy(this);
            finish();
        } else {
            if (logoutDialog == null) {
                logoutDialog = new AlertView(R.string.logout_dialog_title, R.string.logout_dialog_content, R.string.leave, R.array.stay, this,
                        AlertView.Style.Alert, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        // Here position -1 is the logout path, the reverse of the clear-cache
                        // dialog where -1 only dismisses: it calls the app's logout and reports a
                        // LEVEL_NECESSARY "logout" event, and any other position dismisses.
                        if (position == -1) {
                            PrireNixApp.INSATNCE.logout();
                            EventHandler.instance.handleEvent(EventHandler.LEVEL_NECESSARY, "logout");
                        } else {
                            logoutDialog.dismiss();
                        }
                    }
                });
            }

            logoutDialog.setOnBackPressListener(new OnBackPressListener() {
                @Override
                public boolean onBackPress() {
                    logoutDialog.dismiss();
                    return true;
                }
            });

            if (!logoutDialog.isShowing()) {
                logoutDialog.show();
            }
        }
    }

    @OnClick(R.id.rl_sina_game)
    public void onSinaGameClicked(View view) {
        // 新浪游戏
        startRecommendApp("com.sina.sinagame", "http://dl.games.sina.com.cn/game/apk/sina-game-android.apk");
    }

    @OnClick(R.id.rl_game_tui)
    public void onGameTuiClicked(View view) {
        // 游戏推
        startRecommendApp("com.sina.sina97973", "http://gameapi.g.sina.com.cn/97973_api/package/97973-android.apk");
    }

    @OnClick(R.id.rl_national_strategy)
    public void onNationalStrategyClicked(View view) {
        // 游戏攻略
        startRecommendApp("com.sina.sinaraider", "http://n.sinaimg.cn/c6abfe21/20151019/shouyougonglve.apk");
    }

    /**
     * If the package is installed, its launch intent from PackageManager is started; if not, the
     * download URL opens through ACTION_VIEW and a short toast is shown.
     */
    public void startRecommendApp(String packageName, String downloadUrl) {
        if (isAppInstalled(this, packageName)) {
            PackageManager packageManager = getPackageManager();
            Intent intent = new Intent();
            intent = packageManager.getLaunchIntentForPackage(packageName);
            startActivity(intent);

        } else {
            Uri uri = Uri.parse(downloadUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
            Toast.makeText(getApplicationContext(), "去下载吧", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * The answer depends only on whether getPackageInfo throws NameNotFoundException; the
     * GET_ACTIVITIES data it returns is not used.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Both outcomes run the base class handling first and then clear isChecking, so the version
     * row can start a new check.
     */
    private class CheckViewCallback extends OnDataCallback<AppBean> {

        @Override
        public void onSuccess(AppBean appBean) {
            super.onSuccess(appBean);
            isChecking = false;
        }

        @Override
        public void onFailed(int code, String msg) {
            super.onFailed(code, msg);
            isChecking = false;
        }
    }

}
