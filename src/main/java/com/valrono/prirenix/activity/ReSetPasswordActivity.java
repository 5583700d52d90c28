/*
 * Lets a user set a new password by phone number. One button requests an SMS verification code,
 * and a 60-second CountDownTimer then disables and relabels that button. A second button posts
 * phone, new password and code to the reset endpoint. Both buttons run checkUserNameAndPassword
 * first, so network, phone format and password format must pass even before a code is requested.
 * The timer and the submit path share shouldRegetIdenCode: it is cleared when a code is sent and
 * set when the countdown ends, so a submit after that is refused until a new code is fetched.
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

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valrono.prirenix.R;
import com.valrono.prirenix.appstate.Event.EventHandler;
import com.valrono.prirenix.bean.CommonBean;
import com.valrono.prirenix.utlis.CommonUrl;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.ParameterUtils;
import com.valrono.prirenix.utlis.http.ClientUtils;
import com.valrono.prirenix.utlis.http.ConfigHttp;
import com.valrono.prirenix.view.svprogresshud.SVProgressHUD;

public class ReSetPasswordActivity extends BaseActivity {
	private static final String TAG = "ReSetPasswordActivity";
	@ViewInject(R.id.find_password_phone)
	private EditText phone;
	@ViewInject(R.id.find_password_yanzhengma)
	private EditText idenCode;
	@ViewInject(R.id.new_password)
	private EditText newPassword;
	private HttpUtils httpUtils;
	/**
	 * Starts false and becomes true only when a countdown finishes, so a submit without ever
	 * requesting a code here is not blocked by this flag.
	 */
	private boolean shouldRegetIdenCode = false;
	/**
	 * Kept so onDestroy can cancel the running countdown; replaced on each successful code
	 * request.
	 */
	private CountDownTimer countDownTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_pwd_activity_layout);
		ViewUtils.inject(this);
		httpUtils = new HttpUtils();
		ConfigHttp.config(httpUtils);
	}

	@Override
	protected void onDestroy() {
		// Cancelling and clearing the timer stops onTick and onFinish from writing to the button
		// after the screen is gone.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		super.onDestroy();
	}

	// 重置密码
	@OnClick(R.id.reset_change_passowrd_btn)
	private void resetPassword(View view) {
		// All three inputs are trimmed, so a value of only spaces counts as empty in the checks
		// that follow.
		String phonenumber = phone.getText().toString().trim();
		String idenCode = this.idenCode.getText().toString().trim();
		String pwd = newPassword.getText().toString().trim();
		doReSet(phonenumber, pwd, idenCode);
	}

	@OnClick(R.id.register_back_rl)
	private void onBackCilcked(View view) {
		hiddenSoftInput();
		this.finish();
	}

	// 检查用户和密码是否合法
	private boolean checkUserNameAndPassword(String phone, String pwd) {
		boolean result = false;
		// Checks run in a fixed order and only the first failing one shows a message; e.g. an
		// empty phone with no network reports only the network problem.
		if (!CommonUtils.isNetworkCanUse(this)) {
			SVProgressHUD.showInfoWithStatus(this, R.string.network_instability, SVProgressHUD.SVProgressHUDMaskType.Black);
		} else if (TextUtils.isEmpty(phone)) {
			SVProgressHUD.showInfoWithStatus(this, R.string.login_name_not_null);
		} else if (!CommonUtils.isPhoneNum(phone)) {
			SVProgressHUD.showErrorWithStatus(this, R.string.phone_format_error);
		} else if (TextUtils.isEmpty(pwd)) {
			SVProgressHUD.showInfoWithStatus(this, R.string.reset_newPwd_not_null);
		} else if (!CommonUtils.isPswd(pwd)) {
			SVProgressHUD.showErrorWithStatus(this, R.string.password_format_error);
		} else {
			result = true;
		}
		return result;
	}

	private void doReSet(String phonenumber, String password, String idenCode) {

		// Order is phone and password, then code presence, then code format, then expiry; each
		// failure shows a HUD message and sends nothing.
		if (checkUserNameAndPassword(phonenumber, password)) {
			if (TextUtils.isEmpty(idenCode)) {
				SVProgressHUD.showInfoWithStatus(this, R.string.iden_code_note_null);
				return;
			} else if (!CommonUtils.isIdenCode(idenCode)) {
				SVProgressHUD.showErrorWithStatus(this, R.string.iden_code_error);
				return;
			}
			// Set by the countdown's onFinish after 60 seconds, so a code older than that is
			// refused here before any request.
			if (shouldRegetIdenCode) {
				SVProgressHUD.showInfoWithStatus(this, R.string.should_get_idencode_again);
				return;
			}
			// The loading HUD stays up until a callback replaces it with a success or error
			// status.
			SVProgressHUD.showWithStatus(this, R.string.resetPwd_loading);
			RequestParams params = ParameterUtils.getResetPwdParams(phonenumber, password, idenCode);
			String url = CommonUrl.getResetPwdUrl();
			ClientUtils.post(url, params, new ClientUtils.RequestCallback<CommonBean>() {
				@Override
				public void onSuccess(CommonBean t) {
					// On success the keyboard is hidden, the success HUD shown and change_pswd
					// logged, all before finish closes this screen.
					hiddenSoftInput();
					SVProgressHUD.showSuccessWithStatus(ReSetPasswordActivity.this, R.string.resetPwd_success);
					handleEvent(EventHandler.LEVEL_POSSIBLE, "change_pswd");
					finish();
				}

				@Override
				public void onFailed(int errCode, String msg) {
					// errCode and msg are not used here; one fixed failure string is shown for
					// every error.
					SVProgressHUD.showErrorWithStatus(ReSetPasswordActivity.this, R.string.resetPwd_failed);
				}

			}, CommonBean.class);
		}
	}

	private void hiddenSoftInput() {
		View view = getCurrentFocus();
		// Only a focused EditText gets its keyboard hidden; with no focus or another view focused,
		// nothing happens.
		if (view instanceof EditText) {
			EditText focusEditText = (EditText) view;
			CommonUtils.hideSoftInput(this, focusEditText);
		}
	}

	private void handleEvent(int eventLev, String eventName) {
		EventHandler.instance.handleEvent(eventLev, eventName);
	}

	@OnClick(R.id.find_password_getCode_btn)
	private void onIdencodeClick(View view) {
		String username = phone.getText().toString().trim();
		String password = newPassword.getText().toString().trim();
		if (checkUserNameAndPassword(username, password)) {
			// The button is disabled before the request so further taps send nothing while it
			// runs; only a failure or the countdown's end enables it again.
			view.setEnabled(false);
			getIdenCode(username, (TextView) view);
		}
	}

	private void getIdenCode(String phone, final TextView view) {
		SVProgressHUD.showWithStatus(this, R.string.idencode_getting, SVProgressHUD.SVProgressHUDMaskType.Black);
		view.setEnabled(false);
		String url = CommonUrl.getResetPwdIdenCodeUrl();
		RequestParams params = ParameterUtils.getIdenCodeParams(phone);
		ClientUtils.post(url, params, new ClientUtils.RequestCallback<CommonBean>() {
			@Override
			public void onSuccess(CommonBean t) {
				// The countdown starts only after the server confirms the code was sent.
				idenCodeCountDownTime(view);
				SVProgressHUD.showSuccessWithStatus(ReSetPasswordActivity.this, R.string.idencode_get_success, SVProgressHUD.SVProgressHUDMaskType.Black);
				EventHandler.instance.handleEvent(EventHandler.LEVEL_POSSIBLE, "verification_code_click");
			}

			@Override
			public void onFailed(int errCode, String msg) {
				// Code 4023 shows the already_registered string and leaves the button disabled;
				// any other failure shows the server message and re-enables it.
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
		// An empty message or the unknown-error text is replaced by the generic code-failure
		// string.
		if (TextUtils.isEmpty(msg) || getString(R.string.unkonwn_error).equals(msg)) {
			msg = getString(R.string.get_idencod_failed);
		}
		SVProgressHUD.showErrorWithStatus(this, msg, SVProgressHUD.SVProgressHUDMaskType.Black);
	}

	private void idenCodeCountDownTime(final TextView view) {
		shouldRegetIdenCode = false;
		// 60 000 ms in total with a tick every 1000 ms; the label shows whole seconds left, e.g.
		// 42 700 ms remaining displays 42.
		countDownTimer = new CountDownTimer(60 * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				String msg = getString(R.string.after_seconds_resend, millisUntilFinished / 1000);
				view.setText(msg);
				// The countdown label uses 10dip text; onFinish restores 14dip and the original
				// label.
				view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
			}

			@Override
			public void onFinish() {
				shouldRegetIdenCode = true;
				view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				view.setEnabled(true);
				view.setText(R.string.get_code_btn);
			}
		}.start();
	}

	public static void toReSetPasswordActivity(Activity activity) {
		// The reset_pswd event is logged by this launcher before the activity starts.
		EventHandler.instance.handleEvent(EventHandler.LEVEL_POSSIBLE, "reset_pswd");
		Intent intent = new Intent();
		intent.setClass(activity, ReSetPasswordActivity.class);
		activity.startActivity(intent);
	}
}
