package com.valrono.prirenix.bean.search;

import java.util.List;

/**
 * One page of found topics and the total count.
 */
public class TopicQueryResult {
    private int count;
    private List<Topic> list;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<Topic> getList() {
        return list;
    }

    public void setList(List<Topic> list) {
        this.list = list;
    }
}
