/*
 * The notice list reply: besides the success fields of CommonBean, it carries the notices and, in
 * separate lists, the user info and dynamics that go with them.
 */
package com.valrono.prirenix.bean.Message;

import com.valrono.prirenix.bean.CommonBean;
import com.valrono.prirenix.bean.user.UserExtInfo;

import java.util.List;

/**
 * Reply of the notice list: the notices with their users and dynamics.
 */
public class NoticeListBean extends CommonBean {
    /**
     * Each of the three lists stays null when the reply leaves it out, since nothing here gives a
     * default.
     */
    private List<Notice> notices;
    private List<UserExtInfo> userExts;
    private List<Dynamic> dynamics;

    public List<Notice> getNotices() {
        return notices;
    }

    public void setNotices(List<Notice> notices) {
        this.notices = notices;
    }

    public List<UserExtInfo> getUserExts() {
        return userExts;
    }

    public void setUserExts(List<UserExtInfo> userExts) {
        this.userExts = userExts;
    }

    public List<Dynamic> getDynamics() {
        return dynamics;
    }

    public void setDynamics(List<Dynamic> dynamics) {
        this.dynamics = dynamics;
    }
}
