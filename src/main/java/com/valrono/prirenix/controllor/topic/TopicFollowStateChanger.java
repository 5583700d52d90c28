/*
 * Reads id and state from the uri, posts the follow change, and on an accepted reply updates
 * TopicController's cached topic and follow list, StateManager's "topicFollow" set, and a matching
 * "recommend_4" recommendation, then notifies their listeners. setParams must be called before
 * run. A failure with any status other than CODE_TOPIC_REPEAT leaves all local state untouched.
 */
package com.valrono.prirenix.controllor.topic;

import android.content.Context;
import android.net.Uri;

import com.valrono.prirenix.R;
import com.valrono.prirenix.appstate.Event.EventHandler;
import com.valrono.prirenix.bean.comment.CommentBean;
import com.valrono.prirenix.bean.recommend.RecommendInfo;
import com.valrono.prirenix.bean.topic.TopicInfo;
import com.valrono.prirenix.controllor.CommonController;
import com.valrono.prirenix.controllor.DataNotifier;
import com.valrono.prirenix.controllor.StateChanger;
import com.valrono.prirenix.controllor.TopicController;
import com.valrono.prirenix.data.TopicData;
import com.valrono.prirenix.manager.StateManager;
import com.valrono.prirenix.utlis.CommonUrl;
import com.valrono.prirenix.utlis.ToastUtils;
import com.valrono.prirenix.utlis.http.ClientUtils;
import com.valrono.prirenix.utlis.http.HttpCode;

/**
 * Follows or unfollows the topic named by the uri's id. UNFOLLOWED unfollows and any other value
 * follows. Local counts and lists change only after the server answers.
 */
public class TopicFollowStateChanger implements StateChanger {

    private Context context;

    private Uri uri;

    /**
     * Must precede run, which reads uri without a null check.
     */
    public void setParams(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    @Override
    public void run() {

        String idStr = uri.getQueryParameter("id");
        // These parses are not caught, so a missing or non-numeric id or state throws out of run
        // before any request is made.
        long id = Long.parseLong(idStr);


        String stateStr = uri.getQueryParameter("state");
        int state = Integer.parseInt(stateStr);
        changeState(id, state);

    }

    private void changeState(final long id, final int state) {
        // The state goes into the URL itself; the reply is parsed as CommentBean but its fields
        // are never read.
        ClientUtils.post(CommonUrl.getAddOrCancleFollowTopicUrl(id, state), new ClientUtils.RequestCallback<CommentBean>() {
            @Override
            public void onSuccess(CommentBean commentBean) {
                changeFollow();
            }

            // Applies the change locally: moves the fan count by one, removes or adds the id in
            // under TYPE_FOLLOW_TOPIC and in the "topicFollow" state, then refreshes the views.
            private void changeFollow() {
                // Assumes the topic is already cached in TopicController.
                TopicData data = TopicController.getInstance().getDataById(id);
                TopicInfo info = data.getTopicInfo();
                if (state == TopicInfo.UNFOLLOWED) {
                    info.setFunsCount(info.getFunsCount() - 1);
                    TopicController.getInstance().deleteData(DataNotifier.TYPE_FOLLOW_TOPIC, id);
                    //state manager
                    StateManager.getInstance().removeChangedState("topicFollow", id);
                    ToastUtils.showSuccess(R.string.topic_unfollow_success);
                } else {
                    info.setFunsCount(info.getFunsCount() + 1);
                    TopicController.getInstance().addData(DataNotifier.TYPE_FOLLOW_TOPIC, id);
                    //state manager
                    StateManager.getInstance().addChangedState("topicFollow", id);
                    ToastUtils.showSuccess(R.string.topic_follow_success);
                    //发送事件
                    EventHandler.instance.handleEvent(EventHandler.LEVEL_NECESSARY, "followTopic");
                }
                // Notification runs for both branches, after counts and lists have been updated.
                TopicController.getInstance().notifyDataSetChange();
                // The recommendation count rises only when state equals FOLLOWED and falls for any
                // other value.
                checkNotifyDiscovery(id, state == TopicInfo.FOLLOWED ? true : false);
            }

            @Override
            public void onFailed(int status, String msg) {
                // CODE_TOPIC_REPEAT is treated like success, so the local state still flips.
                if (status == HttpCode.CODE_TOPIC_REPEAT) {
                    changeFollow();
                }
            }
        }, CommentBean.class);

    }

    /**
     * 更新数据展示状态
     *
     * @param id
     */
    private void checkNotifyDiscovery(long id, boolean add) {

        // Looks the topic up among "recommend_4" recommendations; when it is absent nothing is
        // changed and no notification is sent.
        RecommendInfo info = CommonController.getInstance().getRecommendInfo("recommend_4", id);
        if (info != null) {
            if (add) {
                info.setFunsCount(info.getFunsCount() + 1);
            } else {
                info.setFunsCount(info.getFunsCount() - 1);
            }
        }

        if (info != null) {
            CommonController.getInstance().notifyDataSetChange();
        }

    }
}
