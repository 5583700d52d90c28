package com.valrono.prirenix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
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

/**
 * Result code and phone reach the caller only through the finish override.
 */
public class BindPhoneNumActivity extends BaseActivity {

	public static final int CHANGE_PHONE = 0;
	public static final int BIND_PHONE = 1;
	private static final String EXTRA_TYPE = "extra_type";

	@ViewInject(R.id.bind_phone_title)
	private TextView titleView;
	@ViewInject(R.id.phone_view)
	private EditText phoneNumView;
	@ViewInject(R.id.inventcode_view)
	private EditText codeView;
	@ViewInject(R.id.finish_button)
	private View finishBtn;
	private HttpUtils httpUtils;
	/**
	 * Stays CHANGE_PHONE when the intent has no type extra.
	 */
	private int type = 0;
	/**
	 * Stays RESULT_CANCELED unless the update request succeeds.
	 */
	private int resultCode = RESULT_CANCELED;
	private String phone;
	/**
	 * Becomes true when the 60 s countdown ends. Submission is then refused until a new code is
	 * sent.
	 */
	private boolean shouldRegetIdenCode = false;
	private CountDownTimer countDownTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_phone_num_activity);
		ViewUtils.inject(this);
		init();
		setTitle();
	}

	private void init() {
		httpUtils = new HttpUtils();
		ConfigHttp.config(httpUtils);
	}

	private void setTitle() {
		Intent intent = getIntent();
		if (intent != null) {
			type = intent.getIntExtra(EXTRA_TYPE, 0);
		}
		if (type == CHANGE_PHONE) {
			titleView.setText(R.string.change_phone_num);
		} else {
			titleView.setText(R.string.bind_phone_num);
		}
	}

	@OnClick(2131558571)
	private void onBcakClick(View v) {
		resultCode = RESULT_CANCELED;
		finish();
	}

	@OnClick(R.id.finish_button)
	private void onFinishBtnClick(View v) {
		// Checks run in order: network, phone format, empty code, code format, expired countdown.
		if (!CommonUtils.isNetworkCanUse(this)) {
			SVProgressHUD.showInfoWithStatus(BindPhoneNumActivity.this, R.string.network_instability);
		} else {
			final String phone = phoneNumView.getText().toString().trim();
			if (checkPhone(phone)) {
				String idenCode = codeView.getText().toString().trim();
				if (TextUtils.isEmpty(idenCode)) {
					SVProgressHUD.showInfoWithStatus(BindPhoneNumActivity.this, R.string.invent_code_not_null);
				} else if (!CommonUtils.isIdenCode(idenCode)) {
					SVProgressHUD.showErrorWithStatus(BindPhoneNumActivity.this, R.string.iden_code_error);
				} else if (shouldRegetIdenCode) {
					SVProgressHUD.showInfoWithStatus(BindPhoneNumActivity.this, R.string.should_get_idencode_again);
				} else {
					// Disabled while the request is in flight; setChangeSuccess enables it again
					// on both outcomes.
					finishBtn.setEnabled(false);
					RequestParams params = ParameterUtils.getUpdatePhoneNumParams(phone, idenCode);
					String url = CommonUrl.getUpdatePhoneNumUrl();
					ClientUtils.post(this, url, params, new ClientUtils.RequestCallback<CommonBean>() {
						@Override
						public void onSuccess(CommonBean bean) {
							resultCode = RESULT_OK;
							// The phone is stored only on success, so a cancelled result carries a
							// null phone.
							BindPhoneNumActivity.this.phone = phone;
							setChangeSuccess(true);
						}

						@Override
						public void onFailed(int code, String msg) {
							resultCode = RESULT_CANCELED;
							setChangeSuccess(false);
						}
					}, CommonBean.class);
				}
			}
		}
	}

	private void setChangeSuccess(boolean success){
		if (success){
			// finish() runs setResult, so resultCode must already be set here.
			BindPhoneNumActivity.this.finish();
		}else{
			SVProgressHUD.showErrorWithStatus(BindPhoneNumActivity.this, type == BIND_PHONE ? R.string.bind_failed : R.string.change_failed);
		}
		finishBtn.setEnabled(true);
	}

	@OnClick(R.id.code_btn)
	private void onCodeBtnClick(View v) {
		final String phone = phoneNumView.getText().toString().trim();
		if (checkPhone(phone)) {
			if (!CommonUtils.isNetworkCanUse(this)) {
				SVProgressHUD.showInfoWithStatus(BindPhoneNumActivity.this, R.string.network_instability);
			} else {
				getBindIdenCode(phone, (TextView) v);
			}
		}
	}

	/**
	 * 绑定手机号码验证码
	 */
	private void getBindIdenCode(String phone, final TextView view) {
		SVProgressHUD.showWithStatus(BindPhoneNumActivity.this, R.string.idencode_getting, SVProgressHUD.SVProgressHUDMaskType.Black);
		// Disabled until the request answers, and after a successful send until the countdown ends.
		view.setEnabled(false);
		RequestParams params = ParameterUtils.getIdenCodeParams(phone);
		String url = CommonUrl.getBindIdenCodeUrl();
		ClientUtils.post(this, url, params, new ClientUtils.RequestCallback<CommonBean>() {
			@Override
			public void onSuccess(CommonBean bean) {
				SVProgressHUD.showSuccessWithStatus(BindPhoneNumActivity.this, R.string.idencode_get_success, SVProgressHUD.SVProgressHUDMaskType.Black);
				EventHandler.instance.handleEvent(EventHandler.LEVEL_POSSIBLE, "verification_code_click");
				idenCodeCountDownTime(view);
				view.setEnabled(false);
			}

			@Override
			public void onFailed(int code, String msg) {
				view.setEnabled(true);
				// Code 4023 shows the already_binded text; other failures go through showToast.
				if (code == 4023) {
					SVProgressHUD.showErrorWithStatus(BindPhoneNumActivity.this, R.string.already_binded);
				} else {
					showToast(msg);
				}
			}
		}, CommonBean.class);
	}

	/**
	 * An empty message, or one equal to the generic unknown-error text, is replaced by the
	 * get-code-failed text.
	 */
	private void showToast(String msg) {
		SVProgressHUD.showErrorWithStatus(BindPhoneNumActivity.this,
				(TextUtils.isEmpty(msg) || getString(R.string.unkonwn_error).equals(msg)) ? getString(R.string.get_idencod_failed) : msg);
	}

	private void idenCodeCountDownTime(final TextView view) {
		// Cleared so that a freshly sent code can be submitted.
		shouldRegetIdenCode = false;
		// Runs 60 000 ms with a tick every 1000 ms. The label shows whole seconds, so 59 500 ms
		// left reads 59.
		countDownTimer = new CountDownTimer(60 * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				String msg = getString(R.string.after_seconds_resend, millisUntilFinished / 1000);
				view.setText(msg);
			}

			@Override
			public void onFinish() {
				shouldRegetIdenCode = true;
				view.setEnabled(true);
				view.setText(R.string.get_code_btn);
			}
		}.start();
	}

	private boolean checkPhone(String phone) {
		// The empty check comes first, so isPhoneNum never sees an empty string.
		if (TextUtils.isEmpty(phone) || !CommonUtils.isPhoneNum(phone)) {
			SVProgressHUD.showErrorWithStatus(BindPhoneNumActivity.this, R.string.phone_format_error);
			return false;
		}
		return true;
	}

	/**
	 * Every exit, including the back arrow, the back key and success, sets a result Intent first.
	 */
	@Override
	public void finish() {
		setResult();
		super.finish();
	}

	private void setResult() {
		Intent intent = new Intent();
		// phone is null unless the update succeeded.
		intent.putExtra(AccountSafeActivity.EXTRA_PHONE, phone);
		setResult(resultCode, intent);
	}

	@Override
	protected void onDestroy() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		resultCode = RESULT_CANCELED;
		super.onBackPressed();
	}

	/**
	 * type is CHANGE_PHONE or BIND_PHONE. The result returns to the activity's onActivityResult
	 * with requestCode.
	 */
	public static void showBindPhone(Activity activity, int type, int requestCode) {
		Intent intent = new Intent(activity, BindPhoneNumActivity.class);
		intent.putExtra(EXTRA_TYPE, type);
		activity.startActivityForResult(intent, requestCode);
	}
}
