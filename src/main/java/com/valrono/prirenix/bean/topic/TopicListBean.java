/*
 * Extends CommonBean with two lists, topics and userExts. Nothing here links one list to the
 * other, so any matching of users to topics is left to the caller. Both are null until set.
 */
package com.valrono.prirenix.bean.topic;

import com.valrono.prirenix.bean.CommonBean;
import com.valrono.prirenix.bean.user.UserExtInfo;

import java.util.List;

/**
 * Reply with a list of topics.
 */
public class TopicListBean extends CommonBean {
    private List<TopicInfo> topics;

    public List<TopicInfo> getTopics() {
        return topics;
    }

    public void setTopics(List<TopicInfo> topics) {
        this.topics = topics;
    }

    private List<UserExtInfo> userExts;

    public List<UserExtInfo> getUserExts() {
        return userExts;
    }

    public void setUserExts(List<UserExtInfo> userExts) {
        this.userExts = userExts;
    }
}
