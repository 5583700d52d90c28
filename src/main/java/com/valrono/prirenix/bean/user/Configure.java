package com.valrono.prirenix.bean.user;

/**
 * Privacy settings: pm and at are 1 when allowed, 0 when not.
 */
public class Configure {
    private int pm;
    private int at;

    public void setPm(int pm) {
        this.pm = pm;
    }

    public void setAt(int at) {
        this.at = at;
    }

    public boolean isPmAllowed() {
        return pm == 1;
    }

    public boolean isAtAllowed() {
        return at == 1;
    }
}
