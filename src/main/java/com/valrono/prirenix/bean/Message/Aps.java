package com.valrono.prirenix.bean.Message;

/**
 * The notification part of a push message.
 */
public class Aps {
    private String alert;

    public String getAlert() {
        return alert;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }
}
