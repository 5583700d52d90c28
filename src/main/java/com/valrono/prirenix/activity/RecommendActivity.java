/*
 * Invites others to the app and opens friend-finding screens. onCreate builds a ShareUtils in
 * invite mode and reads the user name through CommonUtils.decode. The Sina, WeiXin and QQ taps
 * check that the matching client is installed, build a message from string resources around that
 * name and share it with a link constant, or show a toast when the client is missing. The contact
 * tap hands an SMS draft to the system. The two find-friend taps send guests to login and everyone
 * else to FindFriendsActivity through an action URL. onActivityResult forwards results to
 * ShareUtils.
 */
package com.valrono.prirenix.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valrono.prirenix.R;
import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.action.action.operate.ActivityOperateAction;
import com.valrono.prirenix.share.ShareUtils;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class RecommendActivity extends BaseActivity {
	@ViewInject(R.id.llyt_sina)
	private LinearLayout llytSina;
	@ViewInject(R.id.llyt_weixin)
	private LinearLayout llytWeiXin;
	@ViewInject(R.id.llyt_qq)
	private LinearLayout llytQQ;
	@ViewInject(R.id.llyt_contact)
	private LinearLayout llytContact;
	@ViewInject(R.id.find_sina_friend)
	private LinearLayout llytFindSinaFriend;
	@ViewInject(R.id.find_contact_friend)
	private LinearLayout llytFindContactFriend;
	/**
	 * Created in invite mode in onCreate; serves all three share paths and the result callback.
	 */
	private ShareUtils shareUtils;
	private Resources res;
	/**
	 * The value CommonUtils.decode returns for the account user name; each message places it
	 * between a start string and an end string.
	 */
	private String userName;
	/**
	 * Appended to the Sina text and passed as the link argument for the Sina, WeiXin and QQ
	 * shares.
	 */
	private static final String SINA_SMS_URL = "http://t.cn/Rbkmb7V";
	private static final String QQ_WEIXIN_URL = "http://qqurl.com/5qHx";
	/**
	 * Appended only to the SMS text.
	 */
	private static final String SMS_URL = "http://www.app-publisher.example/app/install/index.html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend);
		ViewUtils.inject(this);
		shareUtils = new ShareUtils(this, ShareUtils.SHARE_TYPE_INVENT);
		userName = CommonUtils.decode(AccountManager.getInsatnce()
				.getAccountInfo().getUserName());
		res = getResources();
	}

	@Override
	protected boolean isWhiteTitleBg() {
		return true;
	}

	@OnClick(R.id.back)
	public void onBackClick(View v) {
		finish();
	}

	@OnClick(R.id.llyt_sina)
	public void onSinaClick(View v) {
		if (!shareUtils.isInstalledSina()) {
			// A missing client only shows a toast through showSuccess; nothing is shared.
			ToastUtils.showSuccess(R.string.sina_toast_text);
		} else {
			// Message layout: start string, user name, end string, then the link, with no
			// separators added.
			String sinaContent = res.getString(R.string.recommend_sina_text_start)
					+ userName
					+ res.getString(R.string.recommend_sina_text_end)
					+ SINA_SMS_URL;
			shareUtils.shareToWeibo("", sinaContent, SINA_SMS_URL,
					R.drawable.app_icon);
		}
	}

	@OnClick(R.id.llyt_weixin)
	public void onWeiXinClick(View v) {
		if (!shareUtils.isInstalledWeiXin()) {
			ToastUtils.showSuccess(R.string.weixin_toast_text);
		} else {
			String title = res.getString(R.string.recommend_weixin_title_start)
					+ userName
					+ res.getString(R.string.recommend_weixin_title_end);
			String content = res.getString(R.string.recommend_weixin_content);
			// WeiXin gets title and content as separate arguments, and the link is passed on its
			// own rather than appended to the text.
			shareUtils.shareToWeixin(title, content, SINA_SMS_URL,
					R.drawable.app_icon);
		}
	}

	@OnClick(R.id.llyt_qq)
	public void onQQClick(View v) {
		if (!shareUtils.isInstalledQQ()) {
			ToastUtils.showSuccess(R.string.qq_toast_text);
		} else {
			// The QQ title pairs the QQ start string with the WeiXin end string.
			String title = res.getString(R.string.recommend_qq_title_start)
					+ userName
					+ res.getString(R.string.recommend_weixin_title_end);
			String content = res.getString(R.string.recommend_qq_content);
			shareUtils.shareToQQ(title, content, SINA_SMS_URL,
					R.drawable.app_icon);
		}
	}

	@OnClick(R.id.llyt_contact)
	public void onContactClick(View v) {
		// The SMS text reuses the WeiXin title strings and works without any share client
		// installed.
		String title = res.getString(R.string.recommend_weixin_title_start)
				+ userName
				+ res.getString(R.string.recommend_weixin_title_end);
		String smsText = title + SMS_URL;
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SENDTO);
		// An "smsto:" URI with no number leaves the recipient to the user; "sms_body" prefills the
		// text.
		intent.setData(Uri.parse("smsto:"));
		intent.putExtra("sms_body", smsText);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are passed to ShareUtils.authorizeCallBack so its authorisation step receives
		// them.
		shareUtils.authorizeCallBack(requestCode, resultCode, data);
	}

	@OnClick(R.id.find_sina_friend)
	public void onFindSinaFriendClick(View v) {
		// Guests are sent to the login or registration screen and no friend search starts.
		if (!AccountManager.getInsatnce().getAccountInfo().isLoginUser()) {
			CommonUtils.openLoginRegisteActiviy(this);
		} else {
			Map<String, String> params = new HashMap<String, String>();
			// This "extra_type" value is the only difference between the two find-friend taps.
			params.put("extra_type", "extra_sina_friends");
			// The action URL names the target class and carries the params; runAction then opens
			// it.
			String action = ActivityOperateAction.getActivityActionUrl(
					FindFriendsActivity.class.getName(), params);
			ActionUtils.runAction(this, action);
		}
	}

	@OnClick(R.id.find_contact_friend)
	public void onFindContactFreindClick(View v) {
		if (!AccountManager.getInsatnce().getAccountInfo().isLoginUser()) {
			CommonUtils.openLoginRegisteActiviy(this);
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("extra_type", "extra_contact_friends");
			String action = ActivityOperateAction.getActivityActionUrl(
					FindFriendsActivity.class.getName(), params);
			ActionUtils.runAction(this, action);
		}
	}

}
