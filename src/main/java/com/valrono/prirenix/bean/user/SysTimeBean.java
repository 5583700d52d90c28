/*
 * Extends CommonBean with one long, longTimestamp, holding the time the server reported. It is 0
 * until it is set.
 */
package com.valrono.prirenix.bean.user;

import com.valrono.prirenix.bean.CommonBean;

/**
 * Reply of sys/timestamp: the server time.
 */
public class SysTimeBean extends CommonBean {
    private long longTimestamp;

    public long getLongTimestamp() {
        return longTimestamp;
    }

    public void setLongTimestamp(long longTimestamp) {
        this.longTimestamp = longTimestamp;
    }
}
