/*
 * Returns a user search as a list of UserExtInfo entries on top of the CommonBean fields; the list
 * is null until set.
 */
package com.valrono.prirenix.bean.user;

import com.valrono.prirenix.bean.CommonBean;

import java.util.List;

/**
 * 查找用户返回结果
 */
public class FindUserResult extends CommonBean {
    //用户信息集合
    private List<UserExtInfo> list;

    public List<UserExtInfo> getList() {
        return list;
    }

    public void setList(List<UserExtInfo> list) {
        this.list = list;
    }
}
