/*
 * Pairs a UserInfo record with the matching UserExtInfo on top of the CommonBean response fields.
 * The two-argument constructor sets both at once, and the empty one leaves both null for a
 * deserializer or the setters to fill.
 */
package com.valrono.prirenix.bean.user;

import com.valrono.prirenix.bean.CommonBean;

/**
 * 用户信息，配置信息Bean
 */
public class UserBean extends CommonBean {
    //用户信息
    private UserInfo user;
    //游戏圈的用户信息
    private UserExtInfo userExt;

    public UserBean() {
    }

    public UserBean(UserInfo user, UserExtInfo userExt) {
        this.user = user;
        this.userExt = userExt;
    }

    public UserInfo getUser() {
        return user;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }

    public UserExtInfo getUserExt() {
        return userExt;
    }

    public void setUserExt(UserExtInfo userExt) {
        this.userExt = userExt;
    }

    @Override
    public String toString() {
        return "UserBean{" +
                "user=" + user +
                ", userExt=" + userExt +
                '}';
    }
}
