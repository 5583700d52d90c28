/*
 * A single shared controller loads home recommendations, rankings, "more" pages of star users,
 * activities, topics and raiders, bucket-diagram data, a server config flag and app version
 * information. Most loaders wrap a request callback around the caller's OnDataCallback.
 * Recommendation, star-user, topic and raider responses are reduced to id lists, while the full
 * records go into shared caches, so callers later fetch them by id with the matching getter.
 * Ranking records are cached under a key built from "rank", the rank flag and the rank type.
 * checkVersion shows a progress indicator, then either a newest-version toast or an install
 * dialog, and passes the result to a callback object looked up from the URI.
 */
package com.valrono.prirenix.controllor;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.valrono.prirenix.R;
import com.valrono.prirenix.action.ObjectConfig;
import com.valrono.prirenix.activity.BaseActivity;
import com.valrono.prirenix.bean.active.ActiveBean;
import com.valrono.prirenix.bean.appconfig.AppConfig;
import com.valrono.prirenix.bean.appconfig.Configs;
import com.valrono.prirenix.bean.appversion.AppBean;
import com.valrono.prirenix.bean.fightpic.BucketDiagramTitleBean;
import com.valrono.prirenix.bean.fightpic.BucketListBean;
import com.valrono.prirenix.bean.gl.RecommendRaiderBean;
import com.valrono.prirenix.bean.gl.RecommendRaiderInfo;
import com.valrono.prirenix.bean.rank.RankInfo;
import com.valrono.prirenix.bean.recommend.RecommendBean;
import com.valrono.prirenix.bean.recommend.RecommendInfo;
import com.valrono.prirenix.bean.topic.RecommendTopicBean;
import com.valrono.prirenix.bean.topic.RecommendTopicInfo;
import com.valrono.prirenix.bean.topic.TopicInfo;
import com.valrono.prirenix.bean.user.StarExtInfo;
import com.valrono.prirenix.bean.user.StarUserBean;
import com.valrono.prirenix.bean.user.UserExtInfo;
import com.valrono.prirenix.cache.CommonCache;
import com.valrono.prirenix.cache.RaiderChche;
import com.valrono.prirenix.cache.TopicCache;
import com.valrono.prirenix.cache.UserExtInfoCache;
import com.valrono.prirenix.controllor.common.RankAction;
import com.valrono.prirenix.controllor.common.RecommendAction;
import com.valrono.prirenix.controllor.common.RecommendMoreAction;
import com.valrono.prirenix.controllor.common.RecommendRaidersAction;
import com.valrono.prirenix.device.AppInfo;
import com.valrono.prirenix.device.DeviceAppInfo;
import com.valrono.prirenix.device.DeviceInfoBuilder;
import com.valrono.prirenix.utlis.CommonUrl;
import com.valrono.prirenix.utlis.PrireNixAppDownloadHelper;
import com.valrono.prirenix.utlis.Log;
import com.valrono.prirenix.utlis.ToastUtils;
import com.valrono.prirenix.utlis.http.ClientUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通用控制类
 * 
 * 用户获取控制类共用的逻辑处理方法
 * 
 */
public class CommonController extends Controller {
	private static final String ANDROID = "android";

	private static final String TAG = "CommonController";

	/**
	 * 当前对象
	 */
	private static CommonController commonController;
	/**
	 * 检查版本
	 */
	public static final String FUN_CHECK_VERSION = "checkVersion";

	/**
	 * =========================================================== 常量 ===============================================================
	 */
	/**
	 * 推荐
	 */
	/** 橱窗接口 */
	// 首页广告接口
	public static final int RECOMMEND_BANNER = 1;
	// 首页活动接口
	public static final int RECOMMEND_ACTIVE = 2;
	// 首页明星玩家接口
	public static final int RECOMMEND_USER = 3;
	// 首页话题接口
	public static final int RECOMMEND_TOPIC = 4;
	// 首页游戏推荐接口
	public static final int RECOMMEND_GAME = 5;
	// 首页活动橱窗接口
	public static final int RECOMMEND_WINDOW = 6;
	// 首页热门游戏榜接口
	public static final int RECOMMEND_HOT_GAME = 7;
	// 打手推荐位
	public static final int RECOMMEND_HOT_RAIDERS = 9;

	/**
	 * 排行榜
	 */
	public static final int RANK_FLAG_WEEK = 1;
	public static final int RANK_FLAG_MONTH = 2;
	public static final int RANK_FLAG_TOTAL = 3;
	/**
	 * 笔记排行榜
	 */
	public static final int RANK_NOTE = 1;
	/**
	 * 用户排行榜
	 */
	public static final int RANK_USER = 2;
	/**
	 * 游戏排行榜
	 */
	public static final int RANK_GAME = 3;
	/** 分页控制 */
	public static final int PAGESIZE = 20;
	public static final int LIMITS = 0;
	/**
	 * 缓存
	 */
	/** 共用缓存 */
	private CommonCache commonCache;
	/** 用户扩展信息 */
	private UserExtInfoCache extInfoCache;
	/** 话题缓存 */
	private TopicCache topicCache;
	/** 打手缓存 */
	private RaiderChche raiderChche;
	/**
	 * 排行榜
	 */
	private static final String RANK_KEY_BASE = "rank";

	/** 私有构造函数 */
	private CommonController() {
		// Each cache is taken from its own getInstance once, so every loader and getter on this
		// controller shares the same cache objects.
		commonCache = CommonCache.getInstance();
		extInfoCache = UserExtInfoCache.getInstance();
		topicCache = TopicCache.getInstance();
		raiderChche = RaiderChche.getInstance();
	}

	/** 获取对象 */
	public static CommonController getInstance() {
		// The one instance is created lazily on the first call, and every later call returns that
		// same object with its caches.
		if (commonController == null) {
			commonController = new CommonController();
		}
		return commonController;
	}

	/**
	 * 查询服务器配置项
	 * 
	 * @param callback
	 *            回调接口
	 */
	public void getAppConfig(Context context, final ClientUtils.RequestCallback<String> callback) {
		// The app's version name is part of the config URL, so the server can answer per version.
		String version = AppInfo.getAppInfo(context).getVersionName();
		String url = CommonUrl.getAppConfig(version);
		ClientUtils.get(url, new ClientUtils.RequestCallback<AppConfig>() {

			@Override
			public void onSuccess(AppConfig data) {
				Configs configs = data.getConfigs();
				// Only the discover_hot_gl_visible value is passed on; the rest of Configs is
				// dropped here.
				String hotGlFlag = configs.getDiscover_hot_gl_visible();
				callback.onSuccess(hotGlFlag);
			}

			@Override
			public void onFailed(int code, String message) {
				callback.onFailed(code, message);
			}
		}, AppConfig.class);
	}

	/**
	 * 
	 * @param action
	 * @param callback
	 */
	@Override
	protected void getDataFromServer(XAction action, OnDataCallback callback) {
	}

	/**
	 * 获取推荐信息
	 * 
	 * @param type
	 *            类型.RECOMMEND_BANNER,RECOMMEND_ACTIVE,RECOMMEND_USER,RECOMMEND_TOPIC
	 * @param limits
	 *            页码
	 * @param callback
	 *            回调接口 ([List])
	 */
	public void getRecommend(int[] type, int[] limits, final OnDataCallback callback) {
		// A new RecommendAction is built for each call, and the type and limits arrays are handed
		// over unchanged.
		RecommendAction action = new RecommendAction();
		action.setParams(type, limits, new ClientUtils.RequestCallback<RecommendBean>() {

			@Override
			public void onSuccess(RecommendBean data) {
				// The caller receives a map from keys such as "recommend_4" to id lists, not the
				// beans; the beans are only in commonCache.
				Map<String, List<Long>> ids = changeRecommend(data);
				callback.onSuccess(ids);
			}

			@Override
			public void onFailed(int code, String message) {
				callback.onFailed(code, message);
			}
		});
		action.run();
	}
	/**
	 * 获取桶图集标题
	 * @param callback
	 */
	public void getBucketDiagram(final OnDataCallback callback){
		ClientUtils.get(CommonUrl.getBucketDiagramTitle(), new ClientUtils.RequestCallback<BucketDiagramTitleBean>() {

			@Override
			public void onSuccess(BucketDiagramTitleBean data) {
				// The bean is passed through as is, with no caching or conversion.
				callback.onSuccess(data);
			}

			@Override
			public void onFailed(int code, String message) {
				callback.onFailed(code, message);
			}
		} ,BucketDiagramTitleBean.class);
	}
	
	/**
	 * 获取桶图集列表
	 * @param pageNo
	 * @param pageSize
	 * @param callback
	 */
	public void getBucketDiagramList(int pageNo ,int pageSize ,final OnDataCallback callback){
		String url = CommonUrl.getBucketDiagramList(pageNo, pageSize);
		ClientUtils.get(url, new ClientUtils.RequestCallback<BucketListBean>() {

			@Override
			public void onSuccess(BucketListBean data) {
				// Paging values go only into the URL; the list bean reaches the caller unchanged.
				callback.onSuccess(data);
			}

			@Override
			public void onFailed(int code, String message) {
				callback.onFailed(code, message);
			}
		}, BucketListBean.class);
	}

	/**
	 * 转化网络id返回为标准模式
	 * 
	 * @param data
	 *            网络返回
	 * @return
	 */
	private Map<String, List<Long>> changeRecommend(RecommendBean data) {
		// If the response is null or its data map is empty, this empty map is returned.
		Map<String, List<Long>> recommends = new HashMap<String, List<Long>>();
		List<Long> banners = null;
		List<Long> topics = null;
		List<Long> users = null;
		List<Long> actives = null;
		List<Long> games = null;
		List<Long> activeWindows = null;
		List<Long> hotGames = null;
		List<Long> raiders = null;

		if (data != null && data.getData() != null && data.getData().size() > 0) {
			Map<String, List<RecommendInfo>> map = data.getData();
			// 广告位ID
			banners = changeInfo("recommend_1", map.get("recommend_1"));
			recommends.put("recommend_1", banners);
			// 话题ID
			topics = changeInfo("recommend_4", map.get("recommend_4"));
			recommends.put("recommend_4", topics);
			// 用户ID
			users = changeInfo("recommend_3", map.get("recommend_3"));
			recommends.put("recommend_3", users);
			// 活动ID
			actives = changeInfo("recommend_2", map.get("recommend_2"));
			recommends.put("recommend_2", actives);
			// 游戏ID
			games = changeInfo("recommend_5", map.get("recommend_5"));
			recommends.put("recommend_5", games);
			// 活动橱窗
			activeWindows = changeInfo("recommend_6", map.get("recommend_6"));
			recommends.put("recommend_6", activeWindows);
			// 热门游戏榜
			hotGames = changeInfo("recommend_7", map.get("recommend_7"));
			recommends.put("recommend_7", hotGames);
			// 打手ID
			raiders = changeInfo("recommend_9", map.get("recommend_9"));
			recommends.put("recommend_9", raiders);
		}
		return recommends;
	}

	/**
	 * 转化id
	 * 
	 * @param type
	 *            类型
	 * @param list
	 *            数据的为id的列表
	 * @return
	 */
	private List<Long> changeInfo(String type, List<RecommendInfo> list) {
		// The id field read depends on the type. recommend_1, 2, 6 and 9 use recommendId,
		// recommend_4 uses topicId, recommend_3 uses userId, and recommend_5 and 7 use gameId. For
		// example, a recommend_4 entry with topicId 12 adds 12 and is cached under ("recommend_4",
		// 12).
		List<Long> ids = new ArrayList<Long>();
		if (list != null && !list.isEmpty()) {
			long time = 0;
			for (int i = 0; i < list.size(); i++) {
				RecommendInfo recommend = list.get(i);

				if ("recommend_1".equals(type)) {
					time = recommend.getRecommendId();
					ids.add(time);
				} else if ("recommend_4".equals(type)) {
					time = recommend.getTopicId();
					ids.add(time);
				} else if ("recommend_3".equals(type)) {
					time = recommend.getUserId();
					ids.add(time);
				} else if ("recommend_2".equals(type)) {
					time = recommend.getRecommendId();
					ids.add(time);
				} else if ("recommend_5".equals(type)) {
					time = recommend.getGameId();
					ids.add(time);
				}else if("recommend_6".endsWith(type)){
					time = recommend.getRecommendId();
					ids.add(time);
				}else if("recommend_7".equals(type)){
					time = recommend.getGameId();
					ids.add(time);
				}else if("recommend_9".equals(type)){
					time = recommend.getRecommendId();
					ids.add(time);
				}
					// This sits after the if chain, so every entry is cached under its type and
					// the id just read. getRecommendInfo depends on this.
					commonCache.addRecommendInfo(type, time, recommend);
				}
			}
		return ids;

	}

	/**
	 * 获取推荐信息
	 * 
	 * @param type
	 *            类型
	 * @param id
	 *            对应类型对应的id需要什么id就传什么，如需要广告位,就传广告对应的ID
	 * @return
	 */
	public RecommendInfo getRecommendInfo(String type, long id) {
		// This finds a record only after getRecommend has loaded that type, and only under the
		// same id field changeInfo used for it.
		return commonCache.getRecommendInfo(type, id);
	}

	/**
	 * 获得排行信息
	 * 
	 * @param type
	 *            排行类型：笔记排行
	 * @param rankFlags
	 *            排行标记
	 * @param limits
	 *            分页控制(格式：[offset,pageSize])
	 * @param callback
	 */
	public void getRanking(int[] type, List<int[]> rankFlags, int[] limits, OnDataCallback callback) {
		// RankAction gets the caller's callback directly, so no id conversion or caching happens
		// in this method.
		RankAction action = new RankAction();
		action.setParams(type, rankFlags, limits, callback);
		action.run();
	}

	/**
	 * 保存排行信息
	 * 
	 * @param flag
	 *            标记
	 * @param key
	 *            关键字（一般为笔记排行、用户排行、游戏排行）
	 * @param info
	 *            排行信息
	 */
	public void addRankInfo(int flag, int key, RankInfo info) {
		// For a key other than RANK_USER, RANK_GAME or RANK_NOTE, the id stays 0.
		long id = 0;
		if (key == RANK_USER) {
			id = info.getUserId();
		} else if (key == RANK_GAME) {
			id = info.getGameId();
		} else if (key == RANK_NOTE) {
			id = info.getNoteId();
		}
		// The cache key combines flag and key, so the same id can hold different records in
		// weekly, monthly and total rankings.
		commonCache.addRankInfoCache(getRankKey(flag, key), id, info);
	}

	/**
	 * 获得排行信息
	 * 
	 * @param flag
	 *            排行标记
	 * @param type
	 *            关键字（一般为笔记排行、用户排行、游戏排行）
	 * @param id
	 *            关键字对应的id，比如：笔记排行传递笔记id、游戏排行传递游戏id
	 * @return
	 */
	public RankInfo getRankInfo(int flag, int type, long id) {
		return commonCache.getRankInfo(getRankKey(flag, type), id);
	}

	/**
	 * 获得排行关键字
	 * 
	 * @param flag
	 *            排行标记
	 * @param type
	 *            笔记排行、用户排行、游戏排行
	 * @return
	 */
	private String getRankKey(int flag, int type) {
		// For example, flag RANK_FLAG_MONTH (2) and type RANK_USER (2) give "rank22", and flag 1
		// with type RANK_GAME (3) gives "rank13". With the single-digit constants shown, the keys
		// do not collide.
		StringBuilder sb = new StringBuilder(RANK_KEY_BASE);
		sb.append(flag).append(type);
		return sb.toString();
	}

	/**
	 * 获得更过明星高手数据
	 * 
	 * @param pageNum
	 *            页码
	 * @param pageSize
	 *            每页大小
	 * @param limit
	 *            分页控制
	 * @param callback
	 */
	public void getMoreStarUser(int pageNum, int pageSize, int limit, final OnDataCallback callback) {
		RecommendMoreAction action = new RecommendMoreAction();
		// Star users are requested as recommend type RECOMMEND_USER, and the response is reduced
		// to ids by changeMoreUser.
		action.setParams(RECOMMEND_USER, pageNum, pageSize, limit, new ClientUtils.RequestCallback<StarUserBean>() {

			@Override
			public void onSuccess(StarUserBean data) {
				List<Long> ids = changeMoreUser(data);
				callback.onSuccess(ids);
			}

			@Override
			public void onFailed(int code, String message) {
				callback.onFailed(code, message);
			}
		}, StarUserBean.class);
		action.run();
	}

	/**
	 * 转换更多明星高手数据到id列表
	 * 
	 * @param data
	 *            更多明星高手数据
	 * @return
	 */
	private List<Long> changeMoreUser(StarUserBean data) {
		List<Long> ids = new ArrayList<Long>();
		// Null entries and entries without a user ext are skipped. The returned ids keep the
		// server's order.
		if (data != null && data.getList() != null && data.getList().size() > 0) {
			List<StarExtInfo> list = data.getList();
			long id;
			StarExtInfo extInfo;
			for (int i = 0; i < list.size(); i++) {
				extInfo = list.get(i);
				if (extInfo != null && extInfo.getUserExt() != null) {
					id = extInfo.getUserExt().getUserId();
					// The record is cached before its id is returned, so getStarExtInfo can
					// rebuild it when the caller looks it up.
					extInfoCache.add(id, extInfo.getUserExt());
					ids.add(id);
				}
			}
		}
		return ids;
	}

	/**
	 * 获取更多用户信息
	 * 
	 * @param id
	 *            用户id
	 * @return
	 */
	public StarExtInfo getStarExtInfo(long id) {
		// Only the user ext part is restored, wrapped in a new StarExtInfo on each call.
		UserExtInfo extInfo = extInfoCache.get(id);
		StarExtInfo starExtInfo = new StarExtInfo();
		starExtInfo.setUserExt(extInfo);
		return starExtInfo;
	}

	/**
	 * 获取更多活动（每页固定PAGESIZE条）
	 * 
	 * @param pageNum
	 *            页码
	 * @param pageSize
	 *            每页大小
	 * @param limits
	 *            分页控制
	 * @param callback
	 */
	public void getMoreActive(int pageNum, int pageSize, int limits, final OnDataCallback callback) {
		RecommendMoreAction action = new RecommendMoreAction();
		// The pageSize argument is not forwarded; PAGESIZE (20) is sent instead, as the heading
		// says. The ActiveBean reaches the caller unchanged, with nothing cached.
		action.setParams(RECOMMEND_ACTIVE, pageNum, PAGESIZE, limits, new ClientUtils.RequestCallback<ActiveBean>() {

			@Override
			public void onSuccess(ActiveBean data) {
				callback.onSuccess(data);
			}

			@Override
			public void onFailed(int code, String message) {
				callback.onFailed(code, message);
			}
		}, ActiveBean.class);
		action.run();
	}

	/**
	 * 获得更多话题数据
	 * 
	 * @param pageNum
	 *            页码
	 * @param limits
	 *            分页控制
	 * @param pageSize
	 *            每页大小
	 * @param callback
	 */
	public void getMoreTopic(int pageNum, int limits, int pageSize, final OnDataCallback callback) {
		RecommendMoreAction action = new RecommendMoreAction();
		// The method takes pageNum, limits, pageSize, but setParams receives pageNum, pageSize,
		// limits, so callers must follow the method's own order.
		action.setParams(RECOMMEND_TOPIC, pageNum, pageSize, limits, new ClientUtils.RequestCallback<RecommendTopicBean>() {

			@Override
			public void onSuccess(RecommendTopicBean data) {
				List<Long> ids = changeMoreTopic(data);
				callback.onSuccess(ids);
			}

			@Override
			public void onFailed(int code, String message) {
				callback.onFailed(code, message);
			}
		}, RecommendTopicBean.class);
		action.run();
	}

	/**
	 * 转换更多话题数据到id列表
	 * 
	 * @param data
	 *            更多话题数据
	 * @return
	 */
	private List<Long> changeMoreTopic(RecommendTopicBean data) {
		List<Long> ids = new ArrayList<Long>();
		if (data != null && data.getList() != null && data.getList().size() > 0) {
			List<RecommendTopicInfo> list = data.getList();
			long id;
			RecommendTopicInfo topicInfo;
			TopicInfo topic;
			for (int i = 0; i < list.size(); i++) {
				topicInfo = list.get(i);
				// Entries that are null or have no topic are skipped, so the id list can be
				// shorter than the server list.
				if (topicInfo != null && topicInfo.getTopic() != null) {
					topic = topicInfo.getTopic();
					id = topic.getTopicId();
					topicCache.add(id, topic);
					ids.add(id);
				}
			}
		}
		return ids;
	}

	/**
	 * 获取更多话题
	 * 
	 * @param id
	 *            话题id
	 * @return
	 */
	public RecommendTopicInfo getRecommendTopic(long id) {
		RecommendTopicInfo topicInfo = new RecommendTopicInfo();
		// Only the topic is restored, in a new RecommendTopicInfo built on each call.
		TopicInfo topic = topicCache.get(id);
		topicInfo.setTopic(topic);
		return topicInfo;
	}
	
	/**
	 * 
	 * 第二个推荐位更多(打手)
	 * @param pageNo 页码
	 * @param pageSize 每页大小
	 * @param limits 分页控制
	 */
	public void getMoreRaiders(int pageNo, int pageSize, int limits, final OnDataCallback<List<Long>> callback) {
		RecommendRaidersAction action = new RecommendRaidersAction();
		// The raider response is reduced to ids by changeMoreRaiders before the callback, the same
		// way star users and topics are handled.
		action.setParams(pageNo, pageSize,limits,new ClientUtils.RequestCallback<RecommendRaiderBean>() {

			@Override
			public void onSuccess(RecommendRaiderBean data) {
				List<Long> moreRaiders = changeMoreRaiders(data);
				callback.onSuccess(moreRaiders);
			}

			@Override
			public void onFailed(int code, String message) {
				callback.onFailed(code, message);
			}
		},RecommendRaiderBean.class);
		action.run();
	}
	
	private List<Long> changeMoreRaiders(RecommendRaiderBean data){
		List<Long> ids = new ArrayList<Long>();
		
		if (data != null && data.getList() != null && data.getList().size() > 0) {
			List<RecommendRaiderInfo> list = data.getList();
			long id;
			RecommendRaiderInfo raiderInfo;
			int i;
			for (i = 0; i < list.size(); i++) {
				raiderInfo = list.get(i);

				if (raiderInfo != null) {
					id = raiderInfo.getId();
					// Raiders with an id of zero or less are neither cached nor returned.
					if (id > 0) {
						raiderChche.add(id, raiderInfo);
						ids.add(id);
					}
				}
			}
		}
		
		return ids;
	}

	public RecommendRaiderInfo getRecommendRaiderInfo(long id){
		// This returns whatever changeMoreRaiders cached under this id.
		return raiderChche.get(id);
	}
	/**
	 * 检测软件版本
	 * 
	 * @param context
	 */
	public void checkVersion(Context context, Uri uri) {
		try {
			// The progress indicator is shown first and dismissed on every path: success, failure
			// and the catch block.
			ToastUtils.showProgress();
			String objKey = uri.getQueryParameter("callback");
			// The caller's callback is found by a key from the URI's "callback" parameter.
			// callBack is null-checked before each use below.
			OnDataCallback<AppBean> callBack = (OnDataCallback<AppBean>) ObjectConfig.getObject(objKey);
			AppInfo appInfo = AppInfo.getAppInfo(context);
			DeviceAppInfo deviceAppInfo = DeviceInfoBuilder.getDeviceAppInfo();
			// The version URL is built from this app's info and the device info.
			String url = CommonUrl.getAppVersionUrl(appInfo, deviceAppInfo);
			ClientUtils.get(url, new ClientUtils.RequestCallback<AppBean>() {

				@Override
				public void onSuccess(AppBean data) {
					ToastUtils.dismissProgress();
					// A missing version object or an empty version string means this app is
					// already current, so only a success toast is shown.
					if (data.getAppVersion() == null || TextUtils.isEmpty(data.getAppVersion().getAppVersion())) {
						ToastUtils.showSuccess(R.string.is_the_newest_version, Toast.LENGTH_SHORT);
					} else {
						showInstallNewVersionDialog(context, data.getAppVersion());
					}
					// The caller's callback gets the raw bean after the toast or dialog.
					if (callBack != null) {
						callBack.onSuccess(data);
					}
				}

				@Override
				public void onFailed(int code, String message) {
					ToastUtils.dismissProgress();
					// The failure message passes through showHttpFinish, which may replace it
					// before it is shown.
					showHttpFinish(context, message);
					if (callBack != null) {
						callBack.onFailed(code, message);
					}
				}
			}, AppBean.class);
		} catch (Exception ex) {
			// This covers errors raised before or while sending the request, such as a null uri or
			// a callback object of the wrong type.
			ToastUtils.dismissProgress();
			Log.e(TAG, "checkVersion error", ex);
		}
	}

	/**
	 * 显示升级失败
	 * 
	 * @param context
	 * @param msg
	 */
	private void showHttpFinish(Context context, String msg) {
		// An empty message, or the generic unknown-error text, is replaced by the
		// check-new-version-failed text.
		if (TextUtils.isEmpty(msg) || context.getString(R.string.unkonwn_error).equals(msg)) {
			msg = context.getResources().getString(R.string.check_new_version_failed);
		}
		ToastUtils.showFail(msg, Toast.LENGTH_SHORT);
	}

	/**
	 * 显示升级信息
	 * 
	 * @param context
	 *            android界面contenxt
	 * @param app
	 *            应用信息
	 */
	private void showInstallNewVersionDialog(Context context, com.valrono.prirenix.bean.appversion.AppInfo app) {
		// The dialog needs a BaseActivity. For any other context nothing is shown, though the
		// caller's callback still runs.
		if (context instanceof BaseActivity) {
			PrireNixAppDownloadHelper.getHelper().showInstallNewVersionDialog((BaseActivity) context, app, false);
		}
	}
}
