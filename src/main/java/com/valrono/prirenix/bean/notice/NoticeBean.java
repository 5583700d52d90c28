/*
 * Response wrapper that adds a list of Notice entries, held under the name botices, to what
 * CommonBean carries.
 */
package com.valrono.prirenix.bean.notice;

import com.valrono.prirenix.bean.CommonBean;
import com.valrono.prirenix.bean.Message.Notice;

import java.util.List;

public class NoticeBean extends CommonBean {

    private List<Notice> botices;

    public List<Notice> getBotices() {
        return botices;
    }

    public void setBotices(List<Notice> botices) {
        this.botices = botices;
    }

}
