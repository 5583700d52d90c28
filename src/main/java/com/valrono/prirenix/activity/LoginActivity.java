/*
 * Signs a user in with a phone number and password, and links out to password reset and
 * registration. The login button trims both fields, then checks the network, a non-empty name, a
 * non-empty password and the phone format in that order. Only the first failing check's message is
 * shown. If all checks pass, it posts the credentials together with the device id. On success the
 * token and user extension are stored, the user info is synced, a login event is raised and the
 * app restarts; on failure the server's message is shown.
 */
package com.valrono.prirenix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valrono.prirenix.PrireNixApp;
import com.valrono.prirenix.R;
import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.appstate.Event.EventHandler;
import com.valrono.prirenix.bean.user.LoginBean;
import com.valrono.prirenix.manager.UserInfoManager;
import com.valrono.prirenix.utlis.CommonUrl;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.ParameterUtils;
import com.valrono.prirenix.utlis.PreferenceUtils;
import com.valrono.prirenix.utlis.http.ClientUtils;
import com.valrono.prirenix.view.svprogresshud.SVProgressHUD;

/**
 * 用户登陆Activity
 */
public class LoginActivity extends BaseActivity {
    private static final String TAG = "LoginActivity";
    @ViewInject(R.id.login_username)
    private EditText usernameEditText;
    @ViewInject(R.id.login_passward)
    private EditText passwardEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layou);
        ViewUtils.inject(this);
    }

    @OnClick(R.id.title_bar_back)
    private void onBackClick(View view) {
        hiddenSoftInput();
        finish();
    }

    @OnClick(R.id.forget_password)
    private void onForgetPasswordClicked(View view) {
        hiddenSoftInput();
        ReSetPasswordActivity.toReSetPasswordActivity(this);
    }

    @OnClick(R.id.login_register)
    private void onRegisterClicked(View view) {
        hiddenSoftInput();
        RegisterActivity.toRegisterActivity(this);
        // Login closes once registration opens, so leaving the registration screen does not come
        // back here.
        finish();
    }

    private void hiddenSoftInput() {
        View view;
        // The password field is used whenever the username field lacks focus, even when neither
        // field has it.
        if (usernameEditText.isFocused()) {
            //输入用户名
            view = usernameEditText;
        } else {
            //输入密码
            view = passwardEditText;
        }
        CommonUtils.hideSoftInput(this, view);
    }

    @OnClick(R.id.login_btn)
    private void login(View view) {
        String username = usernameEditText.getText().toString().trim();
        String passward = passwardEditText.getText().toString().trim();
        doLogin(username, passward);

        //隐藏软键盘
        hiddenSoftInput();
    }

    private void doLogin(String username, String passward) {
        if (!CommonUtils.isNetworkCanUse(this)) {
            SVProgressHUD.showInfoWithStatus(this, R.string.network_instability, SVProgressHUD.SVProgressHUDMaskType.Black);
        } else if (TextUtils.isEmpty(username)) {
            SVProgressHUD.showInfoWithStatus(this, R.string.login_name_not_null, SVProgressHUD.SVProgressHUDMaskType.Black);
        } else if (TextUtils.isEmpty(passward)) {
            SVProgressHUD.showInfoWithStatus(this, R.string.login_pswd_not_null, SVProgressHUD.SVProgressHUDMaskType.Black);
        } else if (!CommonUtils.isPhoneNum(username)) {
            SVProgressHUD.showErrorWithStatus(this, R.string.phone_format_error);
        } else {
            // A black-masked progress HUD covers the screen until a callback replaces it with a
            // success or error status.
            SVProgressHUD.showWithStatus(this, R.string.loginning, SVProgressHUD.SVProgressHUDMaskType.Black);
            RequestParams params = ParameterUtils.getLoginParams(username, passward, PreferenceUtils.getDeviecId(this));
            String url = CommonUrl.getLoginUrl();
            ClientUtils.post(url, params, new ClientUtils.RequestCallback<LoginBean>() {
                @Override
                public void onSuccess(LoginBean bean) {
                    SVProgressHUD.showSuccessWithStatus(LoginActivity.this, R.string.login_success);
                    //登录成功，保存用户数据
                    AccountManager.getInsatnce().setAccountInfo(bean.getToken(), bean.getUserExt());
                    getUserInfo();
                    hiddenSoftInput();
                    EventHandler.instance.handleEvent(EventHandler.LEVEL_NECESSARY, "phone_num_login");
                    onAppForground();
                    ((PrireNixApp) getApplication()).restartApp();
                }

                @Override
                public void onFailed(int code, String msg) {
                    // The server's message is shown as-is, and both fields keep their input so the
                    // user can try again.
                    SVProgressHUD.showErrorWithStatus(LoginActivity.this, msg);
                }
            }, LoginBean.class);
        }

    }

    private void getUserInfo() {
        UserInfoManager.syncCurrentUserInfo(this);
    }

    /**
     * 启动LoginActivity
     */
    public static void toLoginActivity(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, LoginActivity.class);
        activity.startActivity(intent);
    }


}
