/*
 * Requests one page of further recommendations for a single type, using the stored page number,
 * page size and limit. The reply is parsed into whichever class the caller passes to setParams.
 */
package com.valrono.prirenix.controllor.common;

import com.valrono.prirenix.utlis.CommonUrl;
import com.valrono.prirenix.utlis.http.ClientUtils;

public class RecommendMoreAction extends CommonAction {

    private int type;
    private int pageNum;
    private int pageSize;
    private int limits;

    private ClientUtils.RequestCallback callback;

    private Class tClass;

    public void setParams(int type, int pageNum, int pageSize, int limit, ClientUtils.RequestCallback callback
            , Class tClass) {
        this.type = type;
        this.pageNum = pageNum;
        this.pageSize = pageSize;
        this.limits = limit;
        this.callback = callback;
        this.tClass = tClass;
    }

    @Override
    public String getUrl() {
        return CommonUrl.getMoreRecommendUrl(type, pageNum, pageSize, limits);
    }

    @Override
    public void run() {
        // tClass is the caller's parse target, so the callback receives an object of that type.
        ClientUtils.get(getUrl(), callback, tClass);
    }
}
