/*
 * Adds a single topic query result to the shared CommonBean response fields; the result stays null
 * until setQueryResult is called.
 */
package com.valrono.prirenix.bean.searchbean;

import com.valrono.prirenix.bean.CommonBean;

/**
 * 话题广场搜索bean
 */
public class TopSearchBean extends CommonBean {
    private TopQueryResult queryResult;

    public TopQueryResult getQueryResult() {
        return queryResult;
    }

    public void setQueryResult(TopQueryResult queryResult) {
        this.queryResult = queryResult;
    }
}
