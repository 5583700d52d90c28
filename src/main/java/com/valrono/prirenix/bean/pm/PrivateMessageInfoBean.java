/*
 * Response wrapper pairing one PrivateMessage with a UserBean for its receiver, on top of what
 * CommonBean carries; both fields are plain references with no defaults, so either is null until
 * set.
 */
package com.valrono.prirenix.bean.pm;

import com.valrono.prirenix.bean.CommonBean;
import com.valrono.prirenix.bean.Message.PrivateMessage;
import com.valrono.prirenix.bean.user.UserBean;

public class PrivateMessageInfoBean extends CommonBean {

    private PrivateMessage pm;
    private UserBean receiver;

    public UserBean getReceiver() {
        return receiver;
    }

    public void setReceiver(UserBean receiver) {
        this.receiver = receiver;
    }

    public PrivateMessage getPm() {
        return pm;
    }

    public void setPm(PrivateMessage pm) {
        this.pm = pm;
    }

    @Override
    public String toString() {
        return "PrivateMessageInfoBean{" +
                "pm=" + pm +
                ", receiver=" + receiver +
                '}';
    }
}
