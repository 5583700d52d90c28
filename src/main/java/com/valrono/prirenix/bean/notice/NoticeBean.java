package com.valrono.prirenix.bean.notice;

import com.valrono.prirenix.bean.CommonBean;

import java.util.List;

public class NoticeBean extends CommonBean {

    /**
     * No default, so getBotices returns null until it is set.
     */
    private List<NoticeInfo> botices;

    public List<NoticeInfo> getBotices() {
        return botices;
    }

    public void setBotices(List<NoticeInfo> botices) {
        this.botices = botices;
    }

}
