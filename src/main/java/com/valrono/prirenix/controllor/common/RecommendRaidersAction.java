/*
 * Requests a page of recommendations for the fixed TYPE, with the caller's page number, page size
 * and limit. The reply is parsed into the class passed to setParams.
 */
package com.valrono.prirenix.controllor.common;

import com.valrono.prirenix.utlis.CommonUrl;
import com.valrono.prirenix.utlis.http.ClientUtils;

public class RecommendRaidersAction extends CommonAction {
    /**
     * Fixed type sent with every request; callers cannot change it.
     */
    private static final int TYPE = 5;
    private int pageNo;
    private int pageSize;
    private int limit;

    private ClientUtils.RequestCallback callback;
    private Class tClass;

    public void setParams(int pageNo, int pageSize, int limit, ClientUtils.RequestCallback callback
            , Class tClass) {
        this.pageNo = pageNo;
        this.pageSize = pageSize;
        this.limit = limit;
        this.callback = callback;
        this.tClass = tClass;
    }

    @Override
    public String getUrl() {
        return CommonUrl.getRecommendRaiders(TYPE, pageNo, pageSize, limit);
    }

    @Override
    public void run() {
        // The callback and parse class are used exactly as stored by setParams, which must run
        // first.
        ClientUtils.get(getUrl(), callback, tClass);
    }
}
