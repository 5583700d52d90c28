/*
 * Carries the list of StarExtInfo entries for star users on top of the CommonBean fields; the list
 * is null until set.
 */
package com.valrono.prirenix.bean.user;

import com.valrono.prirenix.bean.CommonBean;

import java.util.List;

/**
 * @desc 明星用户列表返回数据实体类
 */
public class StarUserBean extends CommonBean {

    private List<StarExtInfo> list;

    public List<StarExtInfo> getList() {
        return list;
    }

    public void setList(List<StarExtInfo> list) {
        this.list = list;
    }
}
