/*
 * Manages the user's linked social accounts: reading the list, binding, unbinding, and keeping a
 * local SnsCache in step with the server. getSnsList serves the cached list only when a preference
 * flag says the last server sync completed, and otherwise fetches from the server.
 * getSnsFromServer clears that flag before the request and sets it again only after the cache has
 * been wiped and refilled, so an interrupted sync forces a refetch next time. Binding starts
 * either from an authorization flow or from a caller-supplied map. Both paths build an SnsInfo and
 * post it, and a successful bind adds it to the cache; unbinding posts the request and removes the
 * cached entry by type.
 */
package com.valrono.prirenix.account.sns;

import android.app.Activity;

import com.lidroid.xutils.http.RequestParams;
import com.valrono.prirenix.bean.CommonBean;
import com.valrono.prirenix.bean.sns.SnsBean;
import com.valrono.prirenix.bean.sns.SnsInfo;
import com.valrono.prirenix.database.SnsCache;
import com.valrono.prirenix.utlis.CommonUrl;
import com.valrono.prirenix.utlis.ParameterUtils;
import com.valrono.prirenix.utlis.PreferenceUtils;
import com.valrono.prirenix.utlis.http.ClientUtils;
import com.valrono.prirenix.utlis.login.AuthorizationHelper;

import java.util.List;
import java.util.Map;

/**
 * 社交
 * 
 */
public class SnsHelper {

	private Activity context;
	private SnsCache snsCache;

	public SnsHelper(Activity context) {
		this.context = context;
		snsCache = new SnsCache(context);
	}

	/**
	 * 读取社交列表
	 * 
	 * @param listener
	 */
	public void getSnsList(OnSnsCallbackListener listener) {
		// With a null listener nothing happens at all, not even a server sync.
		if (listener != null) {
			boolean snsSyncSuccess = PreferenceUtils.getSnsSyncSuccess(context);
			if (snsSyncSuccess) {
				List<SnsInfo> list = getLocalSns();
				listener.onSnsCallback(list, true);
			} else {
				getSnsFromServer(listener);
			}
		}
	}

	/**
	 * 主动获取社交，需要配合数据库
	 */
	public static void syncSns(Activity context) {
		// A throwaway helper with a null listener, so the server result only refreshes the cache
		// and the sync flag.
		SnsHelper helper = new SnsHelper(context);
		helper.getSnsFromServer(null);
	}

	private List<SnsInfo> getLocalSns() {
		return snsCache.getSnsList();
	}

	private void getSnsFromServer(final OnSnsCallbackListener listener) {
		// Cleared before the request so that a failed or unfinished sync leaves the flag false,
		// and the next getSnsList goes to the server instead of a partial cache.
		PreferenceUtils.setSnsSyncSuccess(context, false);
		ClientUtils.get(CommonUrl.getSnsListUrl(), new ClientUtils.RequestCallback<SnsBean>() {

			@Override
			public void onSuccess(SnsBean bean) {
				// The listener gets the server list before the cache is written.
				if (listener != null) {
					listener.onSnsCallback(bean.getSnsList(), true);
				}
				// 写入数据库
				snsCache.deleteAll();
				snsCache.addSnsInfos(bean.getSnsList());

				PreferenceUtils.setSnsSyncSuccess(context, true);
			}

			@Override
			public void onFailed(int code, String msg) {
				// Failure leaves the sync flag false and reports a null list with success false.
				if (listener != null) {
					listener.onSnsCallback(null, false);
				}
			}
		}, SnsBean.class);
	}

	/**
	 * 社交授权并绑定
	 * 
	 * @param type
	 *            Oauth类型
	 * @param listener
	 */
	public void bindSns(final String type, final OnSnsBindListener listener) {
		if (listener != null) {
			Authorization(type, listener);
		}
	}

	/**
	 * 手动绑定
	 * 
	 * @param type
	 * @param map
	 */
	public void bindSns(final String type, final Map<String, String> map) {
		// A null listener is passed, so the outcome is never reported; a success still adds the
		// entry to the cache.
		SnsInfo info = getSnsInfo(type, map);
		bind(info, null);
	}

	/**
	 * Reached only from bindSns with a non-null listener, which is why onFailed calls the listener
	 * without a null check.
	 */
	private void Authorization(final String type, final OnSnsBindListener listener) {

		AuthorizationHelper helper = new AuthorizationHelper(context);
		helper.startAuthorization(type, new AuthorizationHelper.AuthorizationListener() {

			@Override
			public void onSuccess(Map<String, String> map) {
				SnsInfo info = getSnsInfo(type, map);
				bind(info, listener);
			}

			@Override
			public void onFailed(int code, String msg) {
				listener.onBind(false, null, "授权失败!");
			}

			@Override
			public void onStartGetPlatformInfo() {

			}
		});
	}

	/**
	 * Reads the keys "nickname", "openid" and "headphoto"; a missing key leaves that field null.
	 */
	private SnsInfo getSnsInfo(String type, Map<String, String> map) {
		SnsInfo info = new SnsInfo();
		info.setSnsType(type);
		info.setSnsNickName(map.get("nickname"));
		info.setSnsUserId(map.get("openid"));
		info.setSnsHeadPhoto(map.get("headphoto"));
		return info;
	}

	private void bind(final SnsInfo info, final OnSnsBindListener listener) {
		RequestParams params = ParameterUtils.getSnsBindParans(info.getSnsType(),
				info.getSnsUserId(), info.getSnsNickName(), info.getSnsHeadPhoto());
		ClientUtils.post(CommonUrl.getSnsBindUrl(), params, new ClientUtils.RequestCallback<CommonBean>() {

			@Override
			public void onSuccess(CommonBean commonBean) {
				if (listener != null) {
					listener.onBind(true, info, "");
				}
				snsCache.addSnsInfo(info);
			}

			@Override
			public void onFailed(int code, String msg) {
				if (listener != null) {
					listener.onBind(false, null, "绑定失败!");
				}
			}
		}, CommonBean.class);
	}

	/**
	 * 解除绑定
	 * 
	 * @param info
	 * @param listener
	 */
	public void unBindSns(final SnsInfo info, final OnSnsUnBindListener listener) {
		RequestParams params = ParameterUtils.getSnsUnbindParams(info.getSnsType(),
				info.getSnsUserId());
		ClientUtils.post(CommonUrl.getUnbindSnsUrl(), params, new ClientUtils.RequestCallback<CommonBean>() {

			@Override
			public void onSuccess(CommonBean commonBean) {
				if (listener != null) {
					listener.unBind(true);
				}
				// Removes cached entries by type only, not by user id.
				snsCache.delete(info.getSnsType());
			}

			@Override
			public void onFailed(int code, String msg) {
				if (listener != null) {
					listener.unBind(false);
				}
			}
		}, CommonBean.class);
	}

	/**
	 * 获取了社交列表的回调
	 */
	public interface OnSnsCallbackListener {
		/**
		 * 获取了社交列表的回调
		 * 
		 * @param snsInfos
		 *            列表信息
		 * @param success
		 *            是否获取成功
		 */
		void onSnsCallback(List<SnsInfo> snsInfos, boolean success);
	}

	/**
	 * 社交绑定完成后的回调函数
	 */
	public interface OnSnsBindListener {
		/**
		 * 社交绑定完成后的回调
		 * 
		 * @param success
		 *            是否绑定成功
		 * @param snsInfo
		 *            社交信息
		 * @param failReason
		 *            失败原因
		 */
		void onBind(boolean success, SnsInfo snsInfo, String failReason);
	}

	/**
	 * 解除社交绑定的回调方法
	 */
	public interface OnSnsUnBindListener {
		/**
		 * 解除绑定的回调
		 * 
		 * @param success
		 */
		void unBind(boolean success);
	}
}
