package com.valrono.prirenix.bean.user;

import com.valrono.prirenix.bean.CommonBean;

/**
 * Reply of going on line: the user credit.
 */
public class OnLineBean extends CommonBean {
    private int credit;

    public int getCredit() {
        return credit;
    }

    public void setCredit(int credit) {
        this.credit = credit;
    }
}
