package com.valrono.prirenix.bean.topic;

/**
 * An entry of the "more topics" list.
 */
public class RecommendTopicInfo {
    private TopicInfo topic;

    public TopicInfo getTopic() {
        return topic;
    }

    public void setTopic(TopicInfo topic) {
        this.topic = topic;
    }
}
