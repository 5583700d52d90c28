/*
 * Collects feedback text and posts it to the server, then closes with a result code for the
 * caller. Each close path sets resultCode and goes through the overridden finish, which reports
 * that code and plays the slide-out animation matching showFeedBack's slide-in.
 */
package com.valrono.prirenix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valrono.prirenix.R;
import com.valrono.prirenix.bean.CommonBean;
import com.valrono.prirenix.utlis.CommonUrl;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.http.ClientUtils;
import com.valrono.prirenix.view.prirenix.PrireNixInputFilter;
import com.valrono.prirenix.view.svprogresshud.SVProgressHUD;

public class FeedBackActivity extends BaseActivity {

	/**
	 * Starts as RESULT_CANCELED; only the request callbacks set RESULT_OK.
	 */
	private int resultCode = Activity.RESULT_CANCELED;

	@ViewInject(R.id.feed_back_input)
	private EditText feedBackEditext;

	private int maxLength = 150;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_back_layout);
		ViewUtils.inject(this);
		setupView();
	}

	private void setupView(){
		// The filter is built with maxLength * 2, i.e. 300.
		feedBackEditext.setFilters(new InputFilter[]{new PrireNixInputFilter(maxLength * 2)});
	}

	@OnClick(R.id.feed_back_cancle)
	private void onCancleCick(View view){
		resultCode = RESULT_CANCELED;
		finish();
	}

	@OnClick(R.id.feed_back_ok)
	private void onOkClick(View view){
		doFeedBack();
	}

	@OnClick(R.id.feed_back_rootview)
	private void onRootViewClick(View view){
		resultCode = RESULT_CANCELED;
		finish();
	}

	@Override
	public void finish() {
		setResult(resultCode);
		super.finish();
		overridePendingTransition(0, R.anim.abc_slide_out_top);
	}

	@Override
	public void onBackPressed() {
		resultCode = RESULT_CANCELED;
		super.onBackPressed();
	}

	private void doFeedBack(){
		String content = feedBackEditext.getText().toString();
		// Empty input and an unusable network each show a message and send nothing.
		if(TextUtils.isEmpty(content)){
			SVProgressHUD.showInfoWithStatus(this, R.string.please_enter_feedback_reason);
		}else if(!CommonUtils.isNetworkCanUse(this)){
			SVProgressHUD.showInfoWithStatus(this, R.string.network_instability);
		}else{
			String url = CommonUrl.getFeedBackUrl(content);
			ClientUtils.post(this, url, new ClientUtils.RequestCallback<CommonBean>() {
				@Override
				public void onSuccess(CommonBean commonBean) {
					resultCode = RESULT_OK;
					finish();
				}

				@Override
				public void onFailed(int errCode, String message) {
					// On failure the screen stays open only when the network is down; any other
					// failure is reported as RESULT_OK and the screen closes, same as success.
					if(!CommonUtils.isNetworkCanUse(FeedBackActivity.this)){
						SVProgressHUD.showInfoWithStatus(FeedBackActivity.this, R.string.network_instability);
					}else{
						resultCode = RESULT_OK;
						finish();
					}

				}
			}, CommonBean.class);
		}
	}

	public static void showFeedBack(Activity activity, int requestCode){
		Intent intent = new Intent();
		intent.setClass(activity, FeedBackActivity.class);
		activity.startActivityForResult(intent, requestCode);
		activity.overridePendingTransition(R.anim.abc_slide_in_top, 0);
	}
}
