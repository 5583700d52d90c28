/*
 * Signs the user in through QQ, WeChat or Weibo, then logs them into the app's own server with the
 * platform's user data. Each public login method disables the tapped view and starts platform
 * authorization. On success the platform's user map passes through doLogin, which obtains a device
 * id, then networkLogin, which makes sure account info is available, then appLogin, which posts
 * the login request. A successful response stores the token, follow lists, credit and SNS binding,
 * reports an event through EventHandler and restarts the application. Every failure branch
 * re-enables the view and shows a toast, and the progress shown in doLogin is dismissed on every
 * ending path.
 */
package com.valrono.prirenix.utlis.login;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.lidroid.xutils.http.RequestParams;
import com.valrono.prirenix.PrireNixApp;
import com.valrono.prirenix.R;
import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.account.sns.SnsHelper;
import com.valrono.prirenix.activity.BaseActivity;
import com.valrono.prirenix.appstate.Event.EventHandler;
import com.valrono.prirenix.bean.user.LoginBean;
import com.valrono.prirenix.cache.UserExtInfoCache;
import com.valrono.prirenix.manager.CreditManager;
import com.valrono.prirenix.manager.StateManager;
import com.valrono.prirenix.utlis.CommonUrl;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.ParameterUtils;
import com.valrono.prirenix.utlis.PreferenceUtils;
import com.valrono.prirenix.utlis.ToastUtils;
import com.valrono.prirenix.utlis.http.ClientUtils;

import java.util.HashMap;
import java.util.Map;

public class LoginUtils {

    private static final String TAG = LoginUtils.class.getSimpleName();

    /**
     * Host activity, used for preferences, the foreground callback and reaching the application to
     * restart it.
     */
    private BaseActivity activity;
    /**
     * Runs the platform authorization for each login method; built in the constructor from the
     * same activity.
     */
    private AuthorizationHelper authorizationHelper;
    /**
     * Binds the signed-in platform account after a successful server login.
     */
    private SnsHelper snsHelper;

    public LoginUtils(BaseActivity activity) {
        this.activity = activity;
        snsHelper = new SnsHelper(activity);
        authorizationHelper = new AuthorizationHelper(activity);
    }

    /**
     * The view stays disabled until authorization fails or the server login finishes, so a second
     * tap cannot start a parallel login. Any failure shows the fixed login_cancel string whatever
     * the type and message.
     */
    public void qqLogin(final View view) {
        view.setEnabled(false);
        authorizationHelper.startAuthorization("qq", new AuthorizationHelper.AuthorizationListener() {
            @Override
            public void onStartGetPlatformInfo() {
            }

            @Override
            public void onSuccess(Map<String, String> userInfo) {
                doLogin(userInfo, "qq", view);
            }

            @Override
            public void onFailed(final int type, final String message) {
                view.setEnabled(true);
                ToastUtils.showFail(R.string.login_cancel, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Unlike the QQ and Weibo paths, the view is re-enabled as soon as fetching platform info
     * starts, so it is clickable while the rest of the login runs.
     */
    public void weixinLogin(final View view) {
        view.setEnabled(false);
        authorizationHelper.startAuthorization("weixin", new AuthorizationHelper.AuthorizationListener() {
            @Override
            public void onStartGetPlatformInfo() {
                view.setEnabled(true);
            }

            @Override
            public void onSuccess(Map<String, String> userInfo) {
                doLogin(userInfo, "weixin", view);
            }

            @Override
            public void onFailed(final int type, final String message) {
                view.setEnabled(true);
                ToastUtils.showFail(R.string.login_cancel, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * On failure the toast shows the platform's own message rather than the fixed cancel string
     * used by the other two methods.
     */
    public void weiboLogin(final View view) {
        view.setEnabled(false);
        authorizationHelper.startAuthorization("weibo", new AuthorizationHelper.AuthorizationListener() {
            @Override
            public void onStartGetPlatformInfo() {
            }

            @Override
            public void onSuccess(Map<String, String> userInfo) {
                doLogin(userInfo, "weibo", view);
            }

            @Override
            public void onFailed(final int type, final String message) {
                view.setEnabled(true);
                ToastUtils.showFail(message, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * The progress shown here is dismissed by whichever later step ends the flow. A stored
     * non-empty device id is used at once; otherwise the application is asked to initialize and
     * report one, and a failure there ends the login with login_fail.
     */
    private void doLogin(final Map<String, String> userInfo, final String snsType, final View view) {
        ToastUtils.showProgress();
        String deviceId = PreferenceUtils.getDeviecId(activity);
        if (!TextUtils.isEmpty(deviceId)) {
            networkLogin(userInfo, snsType, deviceId, view);
        } else {
            PrireNixApp.INSATNCE.initOneSDK(new PrireNixApp.DeviceIdCallback() {

                @Override
                public void onSuccess(String deviceId) {
                    networkLogin(userInfo, snsType, deviceId, view);
                }

                @Override
                public void onFailed() {
                    view.setEnabled(true);
                    ToastUtils.dismissProgress();
                    ToastUtils.showFail(R.string.login_fail, Toast.LENGTH_SHORT);
                }
            });
        }
    }

    /**
     * When account info is not yet available, AccountManager.join runs on a new thread so the main
     * thread is not held. The result is then posted back to the main-thread handler, because
     * appLogin and the toasts touch the UI. Availability is checked again after join, and if it is
     * still false the login stops with login_error.
     */
    private void networkLogin(final Map<String, String> userInfo, final String snsType, final String deviceId,
            final View view) {
        boolean available = AccountManager.getInsatnce().getAccountInfo().isAvailable();
        if (!available) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AccountManager.getInsatnce().join();
                    CommonUtils.getMainThreadHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (AccountManager.getInsatnce().getAccountInfo().isAvailable()) {
                                appLogin(userInfo, snsType, deviceId, view);
                            } else {
                                view.setEnabled(true);
                                ToastUtils.dismissProgress();
                                ToastUtils.showFail(PrireNixApp.INSATNCE.getResources()
                                        .getString(R.string.login_error), Toast.LENGTH_SHORT);
                            }
                        }
                    });
                }
            }).start();
        } else {
            appLogin(userInfo, snsType, deviceId, view);
        }
    }

    /**
     * Posts the platform user map, platform type and device id to the SNS login URL and parses the
     * reply as a LoginBean.
     */
    private void appLogin(final Map<String, String> userInfo, final String snsType, final String deviceId, final View view) {
        String url = CommonUrl.getOtherSNSLoginUrl();
        RequestParams params = ParameterUtils.getSnsLoginParams(userInfo, snsType, deviceId);
        ClientUtils.post(url, params, new ClientUtils.RequestCallback<LoginBean>() {
            public void onSuccess(LoginBean loginBean) {
                ToastUtils.dismissProgress();
                ToastUtils.showSuccess(R.string.login_success, Toast.LENGTH_SHORT);
                // Account token and user ext are saved first so the steps below, including the
                // restart, see the logged-in account.
                AccountManager.getInsatnce().setAccountInfo(loginBean.getToken(), loginBean.getUserExt());
                
                PreferenceUtils.setCurentUserType(PrireNixApp.INSATNCE, 1);//登录点还原状态
                
                // The four follow and collection lists from the reply are pushed into StateManager
                // under fixed keys.
                StateManager.getInstance().addChangedState("topicFollow",
                        loginBean.getTopicFollows());
                StateManager.getInstance().addChangedState("userFollow", loginBean.getUserFollows());
                StateManager.getInstance().addChangedState("gameFollow", loginBean.getGameFollows());
                StateManager.getInstance().addChangedState("noteCollection",
                        loginBean.getNoteCollections());
                CreditManager.getInstance().setCredit(loginBean.getUserExt().getCredit());
                // Binds the platform account using the same type and user map that were sent to
                // the server.
                snsHelper.bindSns(snsType, userInfo);

                if (!loginBean.isNewSignup()) {//访问过之后判断如果不是新注册用户，那么不显示检测安装游戏选项
                    PreferenceUtils.setShouldShowGameChecker(activity, false);
                    // Existing users produce a "_login" event at LEVEL_NECESSARY; only the WeChat
                    // event carries extra data, the platform's openid and unionid taken from the
                    // user map.
                    if ("qq".equals(snsType)) {
                        EventHandler.instance.handleEvent(EventHandler.LEVEL_NECESSARY, "qq_login");
                    } else if ("weixin".equals(snsType)) {
                        Map<String, Object> wxmap = new HashMap<String, Object>();
                        // The key is used exactly as written, including its leading "#".
                        wxmap.put("#openid", userInfo.get("openid"));
                        wxmap.put("unionid", userInfo.get("unionid"));
                        EventHandler.instance.handleEvent(EventHandler.LEVEL_NECESSARY, "weixin_login", wxmap);
                    } else if ("weibo".equals(snsType)) {
                        EventHandler.instance.handleEvent(EventHandler.LEVEL_NECESSARY, "weibo_login");
                    }
                } else {
                    PreferenceUtils.setShouldShowGameChecker(activity, true);//设置注册之后第一次存放为true也显示
                    AccountManager.getInsatnce().clearJoinUser();//注册就要讲用户信息清楚再保存
                    // New signups produce a "_registe" event at LEVEL_POSSIBLE with no extra data
                    // for any platform.
                    if ("qq".equals(snsType)) {
                        EventHandler.instance.handleEvent(EventHandler.LEVEL_POSSIBLE, "qq_registe");
                    } else if ("weixin".equals(snsType)) {
                        EventHandler.instance.handleEvent(EventHandler.LEVEL_POSSIBLE, "weixin_registe");
                    } else if ("weibo".equals(snsType)) {
                        EventHandler.instance.handleEvent(EventHandler.LEVEL_POSSIBLE, "weibo_registe");
                    }
                }
                // Foreground notification and the user-ext cache entry come before the restart, so
                // everything set above is in place when the application restarts.
                activity.onAppForground();
                UserExtInfoCache.getInstance().add(loginBean.getUserId(), loginBean.getUserExt());
                // 登陆/注册成功后重启应用全局状态
                ((PrireNixApp) activity.getApplication()).restartApp();
            }

            // Server failures re-enable the view, dismiss progress and show the server's message.
            public void onFailed(int code, String message) {
                view.setEnabled(true);
                ToastUtils.dismissProgress();
                ToastUtils.showFail(message, Toast.LENGTH_SHORT);
            }
        }, LoginBean.class);
    }
}
