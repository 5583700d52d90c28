/*
 * Fetches home-page recommendation data for the given types and limits and passes the reply,
 * parsed as RecommendBean, straight to the caller's callback. setParams must come before run.
 */
package com.valrono.prirenix.controllor.common;

import com.valrono.prirenix.bean.recommend.RecommendBean;
import com.valrono.prirenix.utlis.CommonUrl;
import com.valrono.prirenix.utlis.http.ClientUtils;

/**
 * description: 请求首页推荐数据的task
 */

public class RecommendAction extends CommonAction {

    private int[] types; // 推荐位类型
    private int[] limits; // 对应类型的获取数据长度

    private ClientUtils.RequestCallback callback;

    public void setParams(int[] types, int[] limit, ClientUtils.RequestCallback callback) {
        this.types = types;
        this.limits = limit;
        this.callback = callback;
    }

    @Override
    public String getUrl() {
        // types[i] pairs with limits[i], and CommonUrl builds the query from both arrays.
        return CommonUrl.getRecommendUrl(types, limits);
    }

    @Override
    public void run() {
        ClientUtils.get(getUrl(), callback, RecommendBean.class);
    }
}
