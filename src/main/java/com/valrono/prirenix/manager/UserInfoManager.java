/*
 * Provides the current account's profile as a UserBean, using a locally stored copy when there is
 * one and otherwise fetching it from the server. The local copy is rebuilt from individual
 * preference fields plus the extended info held in CoreCache. It is used only when the stored user
 * id equals the logged-in account's id. A successful server fetch is handed to the callback and
 * then written back to both stores, so later calls can be answered locally, and
 * syncCurrentUserInfo runs the same fetch just to refresh those stores.
 */
package com.valrono.prirenix.manager;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.bean.user.UserBean;
import com.valrono.prirenix.bean.user.UserExtInfo;
import com.valrono.prirenix.bean.user.UserInfo;
import com.valrono.prirenix.database.core.CoreCache;
import com.valrono.prirenix.utlis.CommonUrl;
import com.valrono.prirenix.utlis.PreferenceUtils;
import com.valrono.prirenix.utlis.TokenInvalidUtils;

public class UserInfoManager {
	private Context context;

	public UserInfoManager(Context context) {
		this.context = context;
	}

	/**
	 * With a null callback nothing is read or fetched.
	 */
	public void getUserInfo(UserInfoCallback userInfoCallback) {
		if (userInfoCallback != null) {
			UserBean localUser = getLoacl();
			if (localUser == null) {
				getUserInfoFromServer(userInfoCallback);
			} else {
				Log.i("name", "===local userifo=========" + localUser.toString());
				userInfoCallback.onUserInfoCallback(localUser);
			}
		}
	}

	public static void syncCurrentUserInfo(Context context) {
		new UserInfoManager(context).getUserInfoFromServer(null);
	}

	/**
	 * Returns null when no matching local profile exists, and otherwise adds the ext info cached
	 * for the current user id, which may itself be absent.
	 */
	private UserBean getLoacl() {
		UserInfo userInfo = getUserInfoLocal();
		UserBean local = null;
		if (userInfo != null) {
			local = new UserBean();
			local.setUser(userInfo);
		} else {
			return local;
		}
		long userId = AccountManager.getInsatnce().getAccountInfo().getUserId();
		UserExtInfo userExt = CoreCache.getInstance(context).getUserExt(userId);
		local.setUserExt(userExt);
		return local;
	}

	private UserInfo getUserInfoLocal() {
		long userId = AccountManager.getInsatnce().getAccountInfo().getUserId();
		long localId = PreferenceUtils.getUserInfoUserId(context);
		Log.i("name", userId + "============" + localId);
		// A profile saved for another account is ignored: a current id of 42 with a stored id of
		// 17 returns null, and getUserInfo then goes to the server.
		if (localId != userId) {
			return null;
		}
		long id = localId;
		UserInfo userInfo = new UserInfo();
		userInfo.setUserId(id);
		userInfo.setBirthday(PreferenceUtils.getBirthday(context));
		userInfo.setSex(PreferenceUtils.getSex(context));
		userInfo.setIntroduction(PreferenceUtils.getIntroduction(context));
		userInfo.setPhone(PreferenceUtils.getPhone(context));
		userInfo.setEmail(PreferenceUtils.getEmail(context));
		userInfo.setAddress(PreferenceUtils.getAddress(context));
		userInfo.setCity(PreferenceUtils.getCity(context));
		// The province is kept under the state preference, matching setState in saveUserInfo.
		userInfo.setProvince(PreferenceUtils.getState(context));
		userInfo.setCountry(PreferenceUtils.getCountry(context));
		userInfo.setBanner(PreferenceUtils.getBanner(context));
		userInfo.setBucket(PreferenceUtils.getBucket(context));
		userInfo.setConstellation(PreferenceUtils.getConstellation(context));
		return userInfo;
	}

	/**
	 * Only these fields are persisted, so a locally rebuilt profile carries nothing else from the
	 * server response.
	 */
	public void saveUserInfo(UserInfo info) {
		PreferenceUtils.setUserInfoUserId(context, info.getUserId());
		PreferenceUtils.setBirthday(context, info.getBirthday());
		PreferenceUtils.setSex(context, info.getSex());
		PreferenceUtils.setIntroduction(context, info.getIntroduction());
		PreferenceUtils.setPhone(context, info.getPhone());
		PreferenceUtils.setEmail(context, info.getEmail());
		PreferenceUtils.setAddress(context, info.getAddress());
		PreferenceUtils.setCity(context, info.getCity());
		PreferenceUtils.setState(context, info.getProvince());
		PreferenceUtils.setCountry(context, info.getCountry());
		PreferenceUtils.setBanner(context, info.getBanner());
		PreferenceUtils.setBucket(context, info.getBucket());
		PreferenceUtils.setConstellation(context, info.getConstellation());

	}

	private void getUserInfoFromServer(final UserInfoCallback callback) {
		// 5000 is the connection timeout in milliseconds, and a zero HTTP cache size means
		// responses are not served from xUtils' cache.
		HttpUtils httpUtils = new HttpUtils(5000);
		httpUtils.configHttpCacheSize(0);
		long userId = AccountManager.getInsatnce().getAccountInfo().getUserId();
		httpUtils.send(HttpRequest.HttpMethod.GET, CommonUrl.getUserInfoUrl(userId),
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// Stays false for a non-200 status, an unparsable body or a success field
						// other than "1", in which case the callback gets null below.
						boolean isSuccess = false;
						Log.i("name", "===getUserInfoFromServer userifo========="
								+ arg0.result);
						if (arg0 != null && arg0.statusCode == 200) {

							try {
								com.valrono.prirenix.bean.user.UserBean beans = JSON
										.parseObject(
												arg0.result,
												com.valrono.prirenix.bean.user.UserBean.class);
								if (beans != null && "1".equals(beans.getSuccess())) {
									isSuccess = true;
									if (callback != null) {
										callback.onUserInfoCallback(beans);
									}
									saveUserInfo(beans.getUser());
									CoreCache.getInstance(context)
											.addCurrUserExt(beans.getUserExt());
								} else if (beans != null
										&& context instanceof Activity) {
									// When the token check reports an invalid token, the method
									// returns without calling the callback at all.
									if (TokenInvalidUtils.checkTokenInvalid(
											(Activity) context,
											beans.getCode())) {
										return;
									}
								}
							} catch (Exception e) {
							}
						}
						if (!isSuccess) {
							if (callback != null) {
								callback.onUserInfoCallback(null);
							}
						}
					}

					// Network and HTTP errors also reach the callback as null, the same signal
					// given when no profile could be obtained.
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						if (callback != null) {
							callback.onUserInfoCallback(null);

						}

					}
				});
	}

	public interface UserInfoCallback {
		public void onUserInfoCallback(UserBean userInfo);

	}
}
