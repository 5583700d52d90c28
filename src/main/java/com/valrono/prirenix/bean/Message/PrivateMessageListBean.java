/*
 * Holder pairing a list of PrivateMessage items with a list of UserExtInfo records; both lists are
 * stored and returned as given, and toString prints both.
 */
package com.valrono.prirenix.bean.Message;

import com.valrono.prirenix.bean.CommonBean;
import com.valrono.prirenix.bean.user.UserExtInfo;

import java.util.List;

public class PrivateMessageListBean extends CommonBean {
    private List<PrivateMessage> pms;
    /**
     * Sits beside pms; this class keeps no index link between the two lists.
     */
    private List<UserExtInfo> userExts;

    public List<PrivateMessage> getPms() {
        return pms;
    }

    public void setPms(List<PrivateMessage> pms) {
        this.pms = pms;
    }

    public List<UserExtInfo> getUserExts() {
        return userExts;
    }

    public void setUserExts(List<UserExtInfo> userExts) {
        this.userExts = userExts;
    }

    @Override
    public String toString() {
        return "PrivateMessageListBean{" +
                "pms=" + pms +
                ", userExts=" + userExts +
                '}';
    }
}
