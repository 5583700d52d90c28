/*
 * Clickable span for a topic. On click it checks that the current account is available. It then
 * runs the action that CustomClickSpan's getAction builds from the topic name, aimed at
 * TopicDetailActivity.
 */
package com.valrono.prirenix.view.prirenix.span;

import android.content.Context;
import android.view.View;

import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.activity.TopicDetailActivity;
import com.valrono.prirenix.bean.topic.TopicInfo;

/**
 * 点击话题进入话题详情
 */
public class TopicClickSpan extends CustomClickSpan {

    private String topicName;

    private TopicInfo info;

    /**
     * The topic name is read from info, so info must not be null.
     */
    public TopicClickSpan(Context context, TopicInfo info, int start, int end, int color) {
        super(context, start, end, color);
        this.info = info;
        this.topicName = info.getTopic();
    }

    /**
     * This constructor leaves info null and keeps the name exactly as given.
     */
    public TopicClickSpan(Context context, String topicName, int start, int end, int color) {
        super(context, start, end, color);
        this.topicName = topicName;
    }

    @Override
    public void onClick(View widget) {
        // Clicks do nothing when the current account info is not available.
        if (AccountManager.getInsatnce().getAccountInfo().isAvailable()) {
            ActionUtils.runAction(context, getAction(topicName));
        }
    }

    @Override
    protected String getClassName() {
        return TopicDetailActivity.class.getName();
    }
}
