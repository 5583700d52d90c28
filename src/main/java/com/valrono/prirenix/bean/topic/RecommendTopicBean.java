/*
 * Adds the list of RecommendTopicInfo entries to the shared CommonBean response fields; the list
 * stays null until setList is called.
 */
package com.valrono.prirenix.bean.topic;

import com.valrono.prirenix.bean.CommonBean;

import java.util.List;

/**
 * @desc 推荐话题返回数据实体类
 */
public class RecommendTopicBean extends CommonBean {
    private List<RecommendTopicInfo> list;

    public List<RecommendTopicInfo> getList() {
        return list;
    }

    public void setList(List<RecommendTopicInfo> list) {
        this.list = list;
    }
}
