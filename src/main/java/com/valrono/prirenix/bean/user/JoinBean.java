/*
 * Extends CommonBean with the guest account's id, token and UserExtInfo. RegisterBean and
 * LoginBean carry the same three fields, and LoginBean adds follows and collections.
 */
package com.valrono.prirenix.bean.user;

import com.valrono.prirenix.bean.CommonBean;

/**
 * Reply of user/join: the guest account.
 */
public class JoinBean extends CommonBean {
    private long userId;
    private String token;
    private UserExtInfo userExt;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public UserExtInfo getUserExt() {
        return userExt;
    }

    public void setUserExt(UserExtInfo userExt) {
        this.userExt = userExt;
    }
}
