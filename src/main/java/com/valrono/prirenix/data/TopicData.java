/*
 * Pairs a topic with a user's extended info. Equality and hash depend on the topic alone, so two
 * instances with equal TopicInfo but different users count as the same entry in sets and maps.
 */
package com.valrono.prirenix.data;

import com.valrono.prirenix.bean.topic.TopicInfo;
import com.valrono.prirenix.bean.user.UserExtInfo;

public class TopicData {
    private TopicInfo topicInfo;
    private UserExtInfo userExtInfo;

    public TopicData() {
    }

    public TopicInfo getTopicInfo() {
        return topicInfo;
    }

    public void setTopicInfo(TopicInfo topicInfo) {
        this.topicInfo = topicInfo;
    }

    public UserExtInfo getUserExtInfo() {
        return userExtInfo;
    }

    public void setUserExtInfo(UserExtInfo userExtInfo) {
        this.userExtInfo = userExtInfo;
    }



    @Override
    public boolean equals(Object o) {
        // topicInfo has to be set before equals or hashCode is used, since both call into it
        // directly.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TopicData data = (TopicData) o;

        return topicInfo.equals(data.topicInfo);
    }

    @Override
    public int hashCode() {
        return topicInfo.hashCode();
    }
}
