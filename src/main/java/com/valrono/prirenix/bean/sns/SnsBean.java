/*
 * Adds the list of SnsInfo entries used for sharing to the CommonBean response fields; the setter
 * keeps the caller's list itself.
 */
package com.valrono.prirenix.bean.sns;

import com.valrono.prirenix.bean.CommonBean;

import java.util.List;

/**
 * @desc 分享用的SNS数据实体类
 */
public class SnsBean extends CommonBean {
    private List<SnsInfo> snsList;

    public List<SnsInfo> getSnsList() {
        return snsList;
    }

    public void setSnsList(List<SnsInfo> snsList) {
        this.snsList = snsList;
    }
}
