/*
 * Registers a new account from a phone number, a password, an SMS verification code and an
 * invitation code that is sent without any check. The get-code button validates phone and
 * password, posts to the register code endpoint and, on success, runs a 60-second CountDownTimer
 * on that button. The register button validates again, checks the code and its expiry, then posts
 * all four values. shouldRegetIdenCode links the two paths: it is cleared when a code is sent and
 * set when the countdown ends. A successful registration stores the returned token and user data
 * in AccountManager, syncs the user info and restarts the app through PrireNixApp.
 */
package com.valrono.prirenix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valrono.prirenix.PrireNixApp;
import com.valrono.prirenix.R;
import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.appstate.Event.EventHandler;
import com.valrono.prirenix.bean.CommonBean;
import com.valrono.prirenix.bean.user.RegisterBean;
import com.valrono.prirenix.manager.UserInfoManager;
import com.valrono.prirenix.utlis.CommonUrl;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.ParameterUtils;
import com.valrono.prirenix.utlis.http.ClientUtils;
import com.valrono.prirenix.view.svprogresshud.SVProgressHUD;

public class RegisterActivity extends BaseActivity {
	private static final String TAG = "RegisterActivity";
	@ViewInject(R.id.register_username)
	private EditText usernameEditText;
	@ViewInject(R.id.register_password)
	private EditText passwordEditText;
	@ViewInject(R.id.register_idencode)
	private EditText idenCodeEditText;
	@ViewInject(R.id.register_invent_code)
	private EditText inventCodeEditText;
	/**
	 * Starts false and turns true only when a countdown ends, so a submit is blocked only after
	 * the 60 seconds of a fetched code have passed.
	 */
	private boolean shouldRegetIdenCode = false;
	/**
	 * Cancelled in onDestroy so the countdown stops when the screen goes away.
	 */
	private CountDownTimer countDownTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity_layout);
		ViewUtils.inject(this);
	}

	@OnClick(R.id.register_policy)
	private void onPolicyClicked(View view) {
		WebViewActivity.showWeb(this, CommonUrl.getClausePolicyUrl());
	}

	@Override
	protected void onDestroy() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroy();
	}

	@OnClick(R.id.register_register_btn)
	public void onRegisterClick(View view) {
		String username = usernameEditText.getText().toString().trim();
		String password = passwordEditText.getText().toString().trim();
		String idenCode = idenCodeEditText.getText().toString().trim();
		// The invitation code is trimmed but never validated; it is sent even when empty.
		String inventCode = inventCodeEditText.getText().toString().trim();
		doRegister(username, password, idenCode, inventCode);
	}

	@OnClick(R.id.register_back_rl)
	private void goBack(View view) {
		hiddenSoftInput();
		this.finish();
	}

	@OnClick(R.id.register_login_btn)
	private void onLoginClicked(View view) {
		hiddenSoftInput();
		// Starting login and then finishing replaces this screen with the login screen.
		LoginActivity.toLoginActivity(this);
		finish();
	}

	@OnClick(R.id.register_getCode_btn)
	private void onIdencodeClick(View view) {
		hiddenSoftInput();
		String username = usernameEditText.getText().toString().trim();
		String password = passwordEditText.getText().toString().trim();
		// The password must already be valid to request a code, since both checks run together.
		if (checkUserNameAndPassword(username, password)) {
			getIdenCode(username, (TextView) view);
		}
	}

	private void getIdenCode(String phone, final TextView view) {
		SVProgressHUD.showWithStatus(this, R.string.idencode_getting, SVProgressHUD.SVProgressHUDMaskType.Black);
		// Stays disabled until the request fails or, after success, until the countdown's onFinish
		// enables it.
		view.setEnabled(false);
		String url = CommonUrl.getRegisterIdenCodeUrl();
		RequestParams params = ParameterUtils.getIdenCodeParams(phone);
		ClientUtils.post(url, params, new ClientUtils.RequestCallback<CommonBean>() {
			@Override
			public void onSuccess(CommonBean t) {
				idenCodeCountDownTime(view);
				SVProgressHUD.showSuccessWithStatus(RegisterActivity.this, R.string.idencode_get_success, SVProgressHUD.SVProgressHUDMaskType.Black);
				EventHandler.instance.handleEvent(EventHandler.LEVEL_POSSIBLE, "verification_code_click");
			}

			@Override
			public void onFailed(int errCode, String msg) {
				// Code 4023 shows already_registered and keeps the button disabled; other failures
				// show the server text and re-enable it.
				if ("4023".equals(String.valueOf(errCode))) {
					showToast(getString(R.string.already_registered));
				} else {
					showToast(msg);
					view.setEnabled(true);
				}
			}

		}, CommonBean.class);
	}

	private void showToast(String msg) {
		// Falls back to the generic failure text when the server sends nothing or sends the
		// unknown-error string.
		if (TextUtils.isEmpty(msg) || getString(R.string.unkonwn_error).equals(msg)) {
			msg = getString(R.string.get_idencod_failed);
		}
		SVProgressHUD.showErrorWithStatus(this, msg, SVProgressHUD.SVProgressHUDMaskType.Black);
	}

	private void idenCodeCountDownTime(final TextView view) {
		shouldRegetIdenCode = false;
		// 60 s in 1 s ticks; each tick shows whole seconds left, e.g. 30 900 ms remaining shows
		// 30, at the same 14dip size that onFinish uses.
		countDownTimer = new CountDownTimer(60 * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {

				String msg = getString(R.string.after_seconds_resend, millisUntilFinished / 1000);
				view.setText(msg);
				view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			}

			@Override
			public void onFinish() {
				// Marks the fetched code as expired: doRegister refuses from now on, until a new
				// code clears this flag.
				shouldRegetIdenCode = true;
				view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				view.setEnabled(true);
				view.setText(R.string.get_code_btn);
			}
		}.start();
	}

	private void hiddenSoftInput() {
		View view = getCurrentFocus();
		// Only a focused EditText gets its keyboard hidden; otherwise nothing happens.
		if (view instanceof EditText) {
			EditText focusEditText = (EditText) view;
			CommonUtils.hideSoftInput(this, focusEditText);
		}
	}

	private boolean checkUserNameAndPassword(String username, String password) {
		boolean result = false;

		// Only the first failing check shows its message, and the network check comes first.
		if (!CommonUtils.isNetworkCanUse(this)) {
			SVProgressHUD.showInfoWithStatus(this, R.string.network_instability, SVProgressHUD.SVProgressHUDMaskType.Black);

		} else if (TextUtils.isEmpty(username)) {
			SVProgressHUD.showInfoWithStatus(this, R.string.login_name_not_null, SVProgressHUD.SVProgressHUDMaskType.Black);

		} else if (!CommonUtils.isPhoneNum(username)) {
			SVProgressHUD.showErrorWithStatus(this, R.string.phone_format_error);
		} else if (TextUtils.isEmpty(password)) {
			SVProgressHUD.showInfoWithStatus(this, R.string.login_pswd_not_null, SVProgressHUD.SVProgressHUDMaskType.Black);
		} else if (!CommonUtils.isPswd(password)) {
			SVProgressHUD.showErrorWithStatus(this, R.string.password_format_error);
		} else {
			result = true;
		}
		return result;
	}

	private void doRegister(String username, String password, String idenCode, String inventCode) {
		if (checkUserNameAndPassword(username, password)) {
			// The code must be non-empty and pass isIdenCode before the expiry flag is looked at.
			if (TextUtils.isEmpty(idenCode)) {
				SVProgressHUD.showInfoWithStatus(this, R.string.iden_code_note_null);
				return;
			} else if (!CommonUtils.isIdenCode(idenCode)) {
				SVProgressHUD.showErrorWithStatus(this, R.string.iden_code_error);
				return;
			}
			if (shouldRegetIdenCode) {
				SVProgressHUD.showInfoWithStatus(this, R.string.should_get_idencode_again);
				return;
			}
			SVProgressHUD.showWithStatus(this, R.string.idencode_getting, SVProgressHUD.SVProgressHUDMaskType.Black);

			// The keyboard is hidden before the request and again in onSuccess.
			hiddenSoftInput();
			RequestParams params = ParameterUtils.getRegisterParams(username, password, idenCode, inventCode);
			String url = CommonUrl.getRegisterUrl();
			ClientUtils.post(url, params, new ClientUtils.RequestCallback<RegisterBean>() {
				@Override
				public void onSuccess(RegisterBean t) {
					SVProgressHUD.showSuccessWithStatus(RegisterActivity.this, R.string.register_success, SVProgressHUD.SVProgressHUDMaskType.Black);
					// The token and user data are stored before the user info sync, the
					// onAppForground call, the event log and the app restart that follow.
					AccountManager.getInsatnce().setAccountInfo(t.getToken(), t.getUserExt());
					getUserInfo();
					hiddenSoftInput();
					onAppForground();
					EventHandler.instance.handleEvent(EventHandler.LEVEL_POSSIBLE, "phone_num_registe");
					((PrireNixApp) getApplication()).restartApp();
				}

				@Override
				public void onFailed(int errCode, String msg) {
					// Unlike the code request, the server message is shown as it is, with no
					// fallback text.
					SVProgressHUD.showErrorWithStatus(RegisterActivity.this, msg, SVProgressHUD.SVProgressHUDMaskType.Black);
				}

			}, RegisterBean.class);
		}
	}

	private void getUserInfo() {
		// Called only from the register success callback, after the token has been stored.
		UserInfoManager.syncCurrentUserInfo(RegisterActivity.this);
	}

	public static void toRegisterActivity(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, RegisterActivity.class);
		activity.startActivity(intent);
	}
}
