/*
 * Holder pairing a list of Dynamic entries with a list of UserExtInfo records; both lists are
 * stored and returned as given, and toString prints both.
 */
package com.valrono.prirenix.bean.Message;

import com.valrono.prirenix.bean.CommonBean;
import com.valrono.prirenix.bean.user.UserExtInfo;

import java.util.List;

public class DynamicListBean extends CommonBean {

    private List<Dynamic> dynamics;

    /**
     * Sits beside dynamics; this class keeps no index link between the two lists.
     */
    private List<UserExtInfo> userExts;

    public List<Dynamic> getDynamics() {
        return dynamics;
    }

    public void setDynamics(List<Dynamic> dynamics) {
        this.dynamics = dynamics;
    }

    public List<UserExtInfo> getUserExts() {
        return userExts;
    }

    public void setUserExts(List<UserExtInfo> userExts) {
        this.userExts = userExts;
    }

    @Override
    public String toString() {
        return "DynamicListBean{" +
                "dynamics=" + dynamics +
                ", userExts=" + userExts +
                '}';
    }
}
