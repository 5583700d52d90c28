/*
 * Holder for a pmId value on top of CommonBean; toString wraps the numeric id in quotes.
 */
package com.valrono.prirenix.bean.Message;

import com.valrono.prirenix.bean.CommonBean;

public class SendPmBean extends CommonBean {
    private long pmId;

    public long getPmId() {
        return pmId;
    }

    public void setPmId(long pmId) {
        this.pmId = pmId;
    }

    @Override
    public String toString() {
        return "SendPMBean{" +
                "pmId='" + pmId + '\'' +
                '}';
    }
}
