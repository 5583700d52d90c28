/*
 * Resets a user's password in two steps: asking for a verification code, then submitting the phone
 * number, the new password and that code. Both steps build an action URI that names a
 * UserController method, a callback and a parameter map, and hand it to ActionUtils.runAction.
 * Results come back only through those callbacks. The canGetVerifyCode flag and the send button's
 * enabled state are shared by the click handler, the request callbacks and the countdown. Together
 * they block repeat requests while one is pending and during the 60-second countdown after a
 * successful send.
 */
package com.valrono.prirenix.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valrono.prirenix.R;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.action.ObjectConfig;
import com.valrono.prirenix.action.action.operate.ControllerAction;
import com.valrono.prirenix.controllor.OnDataCallback;
import com.valrono.prirenix.controllor.UserController;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.Log;
import com.valrono.prirenix.utlis.ToastUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 修改密码界面
 *
 */
public class ModifyPasswordActivity extends BaseActivity {

    private static final String TAG = "ModifyPasswordActivity";

    @ViewInject(R.id.title)
    private TextView title;

    @ViewInject(R.id.user_name_input)
    private EditText usernameInput;

    @ViewInject(R.id.pass_word_input)
    private EditText passwordInput;

    @ViewInject(R.id.verify_code_input)
    private EditText verifyInput;

    @ViewInject(R.id.get_verify_code_btn)
    private TextView getVerifyBtn;

    @ViewInject(R.id.complete)
    private View completeBtn;

    /**
     * True only while a new code may be requested. A click clears it; it is restored on a
     * validation failure, on a failed request and when the countdown finishes.
     */
    private boolean canGetVerifyCode = true;

    /**
     * 验证码倒计时，界面销毁时取消
     */
    private CountDownTimer countDownTimer;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_password_activity_layout);
        // Injection must follow setContentView, because the annotated fields are found in the
        // layout just set. initData needs title already bound.
        ViewUtils.inject(this);
        initData();
    }

    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

    @Override
    protected boolean isWhiteTitleBg() {
        return true;
    }

    /**
     * 初始化界面数据
     */
    private void initData() {
        Uri uri = getIntent().getData();
        // If the intent carries no data URI, uri is null and the query call throws. The catch only
        // logs, so the title keeps whatever the layout gave it.
        try {

            String titleName = uri.getQueryParameter("data_name");
            title.setText(titleName);

        } catch (Exception e) {
            Log.e(TAG, "initData error", e);
        }
    }

    @OnClick(R.id.get_verify_code_btn)
    public void onGetVerifyClicked(View v) {
        if (canGetVerifyCode) {
            // Disabling the button and clearing the flag before validating stops a second tap
            // until this attempt resolves. Each failure branch below restores both.
            v.setEnabled(false);
            canGetVerifyCode = false;
            String password = passwordInput.getText().toString().trim();
            if (TextUtils.isEmpty(password)) {// 密码为空
                ToastUtils.showFail(R.string.password_not_null);
                canGetVerifyCode = true;
                v.setEnabled(true);
            } else {
                if (!CommonUtils.isPswd(password)) {// 密码格式错误
                    ToastUtils.showFail(R.string.password_format_error);
                    canGetVerifyCode = true;
                    v.setEnabled(true);
                } else {
                    // Only a non-empty password accepted by CommonUtils.isPswd lets the request go
                    // out. The button then stays disabled until the request callback runs.
                    getIdenCode(usernameInput.getText().toString());
                }
            }
        }
    }

    @OnClick(R.id.goback_btn)
    public void onBackClicked(View v) {
        hideSoftInput();
        finish();
    }

    @OnClick(R.id.complete)
    public void onComlleteClicked(View v) {
        // The button stays disabled until LoginCallback reports success or failure, so a double
        // tap cannot send two resets. The fields are sent without any local checks.
        v.setEnabled(false);
        String username = usernameInput.getText().toString().trim();// 用户名
        String password = passwordInput.getText().toString().trim();// 密码
        String verifyCode = verifyInput.getText().toString().trim();// 验证码
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone_number", username);
        params.put("password", password);
        params.put("verify_code", verifyCode);
        // The new LoginCallback registers itself with ObjectConfig in its constructor, before the
        // action runs.
        String action = ControllerAction.getActionUri(UserController.class.getName(),
                "resetPassword", new LoginCallback(), params);
        ActionUtils.runAction(this, action);
        hideSoftInput();
    }

    private void hideSoftInput() {
        View view = getCurrentFocus();
        // Hides the keyboard only when focus is on an EditText; otherwise it does nothing.
        if (view instanceof EditText) {
            CommonUtils.hideSoftInput(ModifyPasswordActivity.this, (EditText) view);
        }
    }

    private void getIdenCode(String phoneNum) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone_number", phoneNum);// 手机号码
        String action = ControllerAction.getActionUri(UserController.class.getName(),
                "getResetPasswordVerifyCode", new OnDataCallback() {

                    @Override
                    public void onSuccess(Object obj) {
                        // The flag is set true here and at once set false again inside
                        // idenCodeCountDownTime. The button, disabled at click time, is not
                        // re-enabled until the countdown finishes.
                        canGetVerifyCode = true;
                        super.onSuccess(obj);
                        idenCodeCountDownTime();
                    }

                    @Override
                    public void onFailed(int errorNo, String errorMsg) {
                        super.onFailed(errorNo, errorMsg);
                        // A failure reopens both the flag and the button, so the user can retry at
                        // once.
                        canGetVerifyCode = true;
                        getVerifyBtn.setEnabled(true);
                    }
                }, params);
        ActionUtils.runAction(this, action);

    }

    /**
     * 验证码倒计时
     */
    private void idenCodeCountDownTime() {
        canGetVerifyCode = false;// 不可获取验证码
        // Runs for 60000 ms and ticks every 1000 ms. Each tick shows the whole seconds left, by
        // integer division: 42500 ms left shows 42.
        countDownTimer = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                String content = getString(R.string.after_seconds_resend,
                        millisUntilFinished / 1000);
                getVerifyBtn.setText(content);
                getVerifyBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            }

            public void onFinish() {
                // The end of the countdown is the only point after a successful send where the
                // button comes back on and its label is reset.
                canGetVerifyCode = true;
                getVerifyBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                getVerifyBtn.setEnabled(true);
                getVerifyBtn.setText(R.string.get_verify_code_text);
            }
        }.start();
    }

    /**
     * Carries UserController's reset result back to this screen. It registers with ObjectConfig
     * when built and unregisters on either outcome, before it touches the views.
     */
    private class LoginCallback implements UserController.LoginCallback {
        private String key;

        public LoginCallback() {
            // The key is assigned before regist(), so getConfigKey already returns it during
            // registration.
            key = UUID.randomUUID().toString();
            regist();
        }

        @Override
        public void onSuccess() {
            unRegist();
            completeBtn.setEnabled(true);
            hideSoftInput();
            // The screen closes only on success; on failure the user stays on the form with the
            // button enabled again.
            ModifyPasswordActivity.this.finish();
        }

        @Override
        public void onFailed(String msg) {
            unRegist();
            completeBtn.setEnabled(true);
        }

        @Override
        public void regist() {
            ObjectConfig.registerObj(this);
        }

        @Override
        public void unRegist() {
            ObjectConfig.unRegisterObj(this);
        }

        @Override
        public String getConfigKey() {
            return key;
        }
    }
}
