/*
 * Singleton controller that serves topic details and followed-topic lists, backed by TopicCache
 * and UserExtInfoCache. Topic responses are stored in the caches and read back through
 * getDataById, which wraps the cached TopicInfo in a TopicData and overwrites its follow flag from
 * StateManager's "topicFollow" state. getTopicById answers from the cache when it can and fetches
 * otherwise. Follow toggles need a login and are handed to TopicFollowStateChanger.
 */
package com.valrono.prirenix.controllor;

import android.content.Context;
import android.net.Uri;

import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.bean.topic.TopicBean;
import com.valrono.prirenix.bean.topic.TopicInfo;
import com.valrono.prirenix.bean.topic.TopicListBean;
import com.valrono.prirenix.bean.user.UserExtInfo;
import com.valrono.prirenix.cache.TopicCache;
import com.valrono.prirenix.cache.UserExtInfoCache;
import com.valrono.prirenix.controllor.topic.TopicFollowStateChanger;
import com.valrono.prirenix.data.TopicData;
import com.valrono.prirenix.manager.StateManager;
import com.valrono.prirenix.utlis.CommonUrl;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.http.ClientUtils;

import java.util.ArrayList;
import java.util.List;

public class TopicController extends Controller {

	private static TopicController controller;

	/**
	 * The cache instances are fetched once, when the singleton is built.
	 */
	private TopicCache topicCache = TopicCache.getInstance();

	private UserExtInfoCache userCache = UserExtInfoCache.getInstance();

	public static final String FUNC_FOLLOW_TOPIC = "setFollowTopic";
	public static final int PAGESIZE = 20;

	private TopicController() {
	}

	public static TopicController getInstance() {
		if (controller == null) {
			controller = new TopicController();
		}
		return controller;
	}

	public void getTopicById(final long id,
			final OnDataCallback callback) {
		TopicData data = getDataById(id);
		if (data != null) {
			// On a cache hit, the callback runs synchronously on the caller's thread and no
			// request is made.
			callback.onSuccess(data);
		} else {
			ClientUtils.get(CommonUrl.getTopicDetailUrl(id),
					new ClientUtils.RequestCallback<TopicBean>() {

						@Override
						public void onSuccess(TopicBean topicBean) {
							addData(topicBean);
							// The result is read back through the cache so the follow flag is
							// applied as for a hit; a missing entry becomes onFailed(-1, "").
							TopicData data = getDataById(id);
							if (data != null) {
								callback.onSuccess(data);
							} else {
								callback.onFailed(-1, "");
							}
						}

						@Override
						public void onFailed(int errorCode, String errorMsg) {
							callback.onFailed(errorCode, errorMsg);
						}
					}, TopicBean.class);
		}
	}

	public void getTopicByName(final String name, final OnDataCallback callback) {
		ClientUtils.get(CommonUrl.getTopicDetailUrl(name),
				new ClientUtils.RequestCallback<TopicBean>() {

					@Override
					public void onSuccess(TopicBean topicBean) {
						// Only the name is known up front, so the id for the cache lookup comes
						// from the response.
						long id = topicBean.getTopic().getTopicId();
						addData(topicBean);
						TopicData data = getDataById(id);
						if (data != null) {
							callback.onSuccess(data);
						} else {
							callback.onFailed(-1, "");
						}
					}

					@Override
					public void onFailed(int errorCode, String errorMsg) {
						callback.onFailed(errorCode, errorMsg);
					}
				}, TopicBean.class);
	}

	/**
	 * This stores the topic under its topic id and the bundled UserExtInfo under its user id; both
	 * parts must be non-null.
	 */
	public void addData(TopicBean topicBean) {
		TopicInfo info = topicBean.getTopic();
		topicCache.add(info.getTopicId(), info);
		UserExtInfo extInfo = topicBean.getUserExt();
		userCache.add(extInfo.getUserId(), extInfo);
	}

	public void getFollowsTopic(final long uid, final int nIndex,
			final OnDataCallback callback) {
		// nIndex selects the page, with PAGESIZE topics requested per call.
		ClientUtils.get(CommonUrl.getFollowTopicUrl(uid, nIndex, PAGESIZE),
				new ClientUtils.RequestCallback<TopicListBean>() {

					@Override
					public void onSuccess(TopicListBean topicBean) {
						if (topicBean != null) {
							changeData(topicBean, callback);
						} else {
							callback.onFailed(-1, "");
						}
					}

					@Override
					public void onFailed(int errorCode, String errorMsg) {
						callback.onFailed(errorCode, errorMsg);
					}
				}, TopicListBean.class);
	}

	private void changeData(TopicListBean bean, OnDataCallback callback) {
		List<TopicInfo> infos = bean.getTopics();
		List<Long> topicIds = new ArrayList<Long>();
		for (int i = 0; i < infos.size(); i++) {
			TopicInfo info = infos.get(i);
			topicCache.add(info.getTopicId(), info);
			topicIds.add(info.getTopicId());
		}
		// The callback gets a List<Long> of topic ids in server order, not TopicData; each topic
		// is then reachable through getDataById.
		callback.onSuccess(topicIds);
	}

	public TopicData getDataById(long id) {
		TopicInfo info = topicCache.get(id);
		TopicData data = null;
		if (info == null) {
			data = null;
		} else {
			data = new TopicData();
			data.setTopicInfo(info);
			// Local state overrides the server value and mutates the cached TopicInfo itself. For
			// example, a topic the server sent as followed becomes UNFOLLOWED when this returns
			// false.
			boolean follow = StateManager.getInstance().isChangedState("topicFollow", id);
			if (follow) {
				info.setIsFollow(TopicInfo.FOLLOWED);
			} else {
				info.setIsFollow(TopicInfo.UNFOLLOWED);
			}
		}

		return data;
	}

	/**
	 * Empty: this controller serves no XAction requests.
	 */
	@Override
	protected void getDataFromServer(XAction xAction, OnDataCallback callback) {

	}

	public void setFollowTopic(Context context, Uri uri) {
		if (!AccountManager.getInsatnce().getAccountInfo().isLoginUser()) {
			CommonUtils.openLoginRegisteActiviy(context);
		} else {
			// A fresh changer is created per call and runs synchronously on the caller's thread.
			TopicFollowStateChanger changer = new TopicFollowStateChanger();
			changer.setParams(context, uri);
			changer.run();
		}
	}
}
