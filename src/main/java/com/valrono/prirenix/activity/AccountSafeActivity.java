package com.valrono.prirenix.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valrono.prirenix.R;
import com.valrono.prirenix.account.sns.SnsHelper;
import com.valrono.prirenix.appstate.Event.EventHandler;
import com.valrono.prirenix.bean.sns.SnsInfo;
import com.valrono.prirenix.bean.user.UserBean;
import com.valrono.prirenix.dialog.CustomDialogBuilder;
import com.valrono.prirenix.manager.UserInfoManager;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.ToastUtils;
import com.valrono.prirenix.view.svprogresshud.SVProgressHUD;

import java.util.ArrayList;
import java.util.List;

/**
 * bindSnsInfos is this screen's record of bound accounts. It is filled by onSnsCallback and kept
 * in step with each bind or unbind result.
 */
public class AccountSafeActivity extends BaseActivity implements UserInfoManager.UserInfoCallback, SnsHelper.OnSnsCallbackListener {

	public final static String EXTRA_PHONE = "extra_phone";

	@ViewInject(R.id.phone_num)
	private TextView phoneNumView;
	@ViewInject(R.id.phone_num_bind)
	private TextView phoneNumBind;
	@ViewInject(R.id.weibo_bind_btn)
	private TextView weiboBindBtn;
	@ViewInject(R.id.weixin_bind_btn)
	private TextView weixinBindBtn;
	@ViewInject(R.id.qq_bind_btn)
	private TextView qqBindBtn;
	private static final int REQUEST_CHANGE_PHONE = 100;
	private String currentphoneNum;
	private Dialog dialog;
	private UserInfoManager manager;
	private SnsHelper helper;
	private List<SnsInfo> bindSnsInfos = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_safe_layout);
		ViewUtils.inject(this);
		init();
	}

	private void init() {
		manager = new UserInfoManager(this);
		manager.getUserInfo(this);
		helper = new SnsHelper(this);
		helper.getSnsList(this);
	}
	@OnClick(2131558556)
	private void onBackClick(View v){
		finish();
	}
	
	@OnClick(R.id.phone_num_bind_btn)
	private void onPhoneNumBindBtnClick(View v) {
		BindPhoneNumActivity.showBindPhone(this, BindPhoneNumActivity.CHANGE_PHONE, REQUEST_CHANGE_PHONE);
	}
	@OnClick(R.id.change_password_btn)
	private void onChangePswdClcik(View v) {
		Intent intent = new Intent(this, ReSetPasswordActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.weibo_bind_btn)
	private void onWeiboBindBtnClick(View v) {
		onSnsBindBtnClick("weibo");
	}
	@OnClick(R.id.weixin_bind_btn)
	private void onWeixinBindBtnClick(View v) {
		onSnsBindBtnClick("weixin");
	}
	@OnClick(R.id.qq_bind_btn)
	private void onQQBindBtnClick(View v) {
		onSnsBindBtnClick("qq");
	}

	/**
	 * With no binding of this type a bind starts. Otherwise an unbind is offered, but never for
	 * the only remaining binding.
	 */
	private void onSnsBindBtnClick(final String snsType) {
		SnsInfo info = getSnsInfoByType(snsType);
		if (info == null) {
			helper.bindSns(snsType, new SnsHelper.OnSnsBindListener() {
				@Override
				public void onBind(boolean success, SnsInfo info, String msg) {
					if (success) {
						// The button is updated before the new info is recorded and the event
						// sent.
						snsBind(snsType, success);
						bindSnsInfos.add(info);
						handleEvent(snsType, true);
					} else {
						ToastUtils.showFail(msg, Toast.LENGTH_LONG);
					}
				}
			});
		} else {
			if (bindSnsInfos.size() != 1) {//不是最后一个才允许取消绑定
				showUnbindDialog(snsType, info);
			}
		}
	}
	
	/**
	 * isBind is not read. Types other than qq, weixin and weibo send no event.
	 */
	private void handleEvent(String snsType, boolean isBind){
		if ("qq".equals(snsType)){
			EventHandler.instance.handleEvent(EventHandler.LEVEL_NECESSARY, "bind_qq");
		}else if ("weixin".equals(snsType)){
			EventHandler.instance.handleEvent(EventHandler.LEVEL_NECESSARY, "bind_weixin");
		}else if ("weibo".equals(snsType)){
			EventHandler.instance.handleEvent(EventHandler.LEVEL_NECESSARY, "bind_weibo");
		}
	}

	private void showUnbindDialog(final String snsType, final SnsInfo info) {
		// rebuilt each time so the listener uses the current sns type
		CustomDialogBuilder builder = new CustomDialogBuilder(this);
		builder.setMessage(R.string.ensure_unbind);
		builder.setLeftBtn(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The binding is looked up again by type when OK is pressed, not taken from info.
				helper.unBindSns(getSnsInfoByType(snsType), new SnsHelper.OnSnsUnBindListener() {
					@Override
					public void unBind(boolean success) {
						if (success) {
							snsBind(snsType, false);
							// Removes the info captured when the dialog was built.
							bindSnsInfos.remove(info);
						} else {
							ToastUtils.showFail(R.string.unbind_failed, Toast.LENGTH_LONG);
						}
					}
				});
			}
		});
		builder.setRightBtn(android.R.string.cancel, null);
		builder.setCancleableOnTouchOutside(true);
		builder.setClickDismiss(true);
		dialog = builder.build();
		dialog.show();
	}

	/**
	 * Returns the first bound entry with this type, or null if none. snsType must not be null.
	 */
	private SnsInfo getSnsInfoByType(String snsType) {
		SnsInfo info = null;
		for (int i = 0; i < bindSnsInfos.size(); i++) {
			info = bindSnsInfos.get(i);
			if (snsType.equals(info.getSnsType())) {
				return info;
			}
		}
		return null;
	}

	/**
	 * A null bean or user shows an empty phone number.
	 */
	public void onUserInfoCallback(UserBean bean) {
		String phoneNum = "";
		if (bean != null && bean.getUser() != null) {
			phoneNum = bean.getUser().getPhone();
		}
		setBindPhoneNum(phoneNum);
	}

	/**
	 * On failure or a null list nothing changes. On success entries are appended to what is
	 * already held.
	 */
	public void onSnsCallback(List<SnsInfo> list, boolean success) {
		if (success && list != null) {
			for (int i = 0; i < list.size(); i++) {
				SnsInfo info = list.get(i);
				snsBind(info.getSnsType(), true);
			}
			bindSnsInfos.addAll(list);
		}
	}

	private void setBindPhoneNum(String phoneNum) {
		if (TextUtils.isEmpty(phoneNum)) {
			phoneNumView.setText("");
		} else {
			phoneNumView.setText(phoneNum);
		}
	}

	/**
	 * Unknown types change no button.
	 */
	private void snsBind(String snsType, boolean bind) {
		if ("qq".equals(snsType)) {
			setSnsBind(qqBindBtn, bind);
		} else if ("weibo".equals(snsType)) {
			setSnsBind(weiboBindBtn, bind);
		} else if ("weixin".equals(snsType)) {
			setSnsBind(weixinBindBtn, bind);
		}
	}

	private boolean cheNetWork() {
		boolean result = true;
		if (CommonUtils.isNetworkCanUse(this)) {
			result = true;
		} else {
			result = false;
			SVProgressHUD.showInfoWithStatus(this, R.string.network_instability);
		}
		return result;
	}

	/**
	 * A bound account shows the unbind label in dark text; an unbound one shows bind in white.
	 */
	private void setSnsBind(TextView textView, boolean bind) {
		if (bind) {
			textView.setText(R.string.unbind);
			textView.setTextColor(Color.parseColor("#333333"));
			textView.setBackgroundResource(R.drawable.account_safe_bind);
		} else {
			textView.setText(R.string.bind);
			textView.setTextColor(Color.WHITE);
			textView.setBackgroundResource(R.drawable.account_safe_normal);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// data is non-null here because BindPhoneNumActivity.finish always sets a result Intent.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CHANGE_PHONE) {
			String phone = data.getStringExtra(EXTRA_PHONE);
			setBindPhoneNum(phone);
		}
	}

}
