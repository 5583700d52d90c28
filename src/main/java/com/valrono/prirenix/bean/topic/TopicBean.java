/*
 * Pairs one TopicInfo with the UserExtInfo of the topic's creator on top of the shared CommonBean
 * response fields; either part may be null until its setter runs.
 */
package com.valrono.prirenix.bean.topic;

import com.valrono.prirenix.bean.CommonBean;
import com.valrono.prirenix.bean.user.UserExtInfo;

/**
 * @desc 话题信息返回数据
 */
public class TopicBean extends CommonBean {
    //话题信息
    private TopicInfo topic;
    //话题创建者信息
    private UserExtInfo userExt;

    public TopicInfo getTopic() {
        return topic;
    }

    public void setTopic(TopicInfo topic) {
        this.topic = topic;
    }

    public UserExtInfo getUserExt() {
        return userExt;
    }

    public void setUserExt(UserExtInfo userExt) {
        this.userExt = userExt;
    }

}
