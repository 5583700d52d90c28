/*
 * Wraps one StsData credential record on top of the shared CommonBean response fields; data is
 * null until set.
 */
package com.valrono.prirenix.bean.sts;

import com.valrono.prirenix.bean.CommonBean;

/**
 * @desc STS临时访问权限管理的bean
 */
public class StsBean extends CommonBean {
    private StsData data;

    public StsData getData() {
        return data;
    }

    public void setData(StsData data) {
        this.data = data;
    }
}
