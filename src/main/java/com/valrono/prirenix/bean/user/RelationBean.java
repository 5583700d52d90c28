/*
 * Carries one list of UserExtInfo entries on top of the CommonBean fields; toString prints the
 * list, which in turn prints each entry with UserExtInfo.toString.
 */
package com.valrono.prirenix.bean.user;

import com.valrono.prirenix.bean.CommonBean;

import java.util.List;

/**
 * @desc 此用户的用户Ext(或Info)List实体类
 */
public class RelationBean extends CommonBean {
    private List<UserExtInfo> userExts;

    public List<UserExtInfo> getUserExts() {
        return userExts;
    }

    public void setUserExts(List<UserExtInfo> userExts) {
        this.userExts = userExts;
    }

    @Override
    public String toString() {
        return "RelationBean{" +
                "userExts=" + userExts +
                '}';
    }
}
