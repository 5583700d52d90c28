package com.valrono.prirenix.bean.user;

/**
 * An entry of the recommended users list.
 */
public class StarExtInfo {
    private UserExtInfo userExt;

    public UserExtInfo getUserExt() {
        return userExt;
    }

    public void setUserExt(UserExtInfo userExt) {
        this.userExt = userExt;
    }
}
