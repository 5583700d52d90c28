/*
 * Wraps the server's Configs object in a CommentBean response; configs stays null until set.
 */
package com.valrono.prirenix.bean.appconfig;

import com.valrono.prirenix.bean.comment.CommentBean;

public class AppConfig extends CommentBean {

    private Configs configs;

    public Configs getConfigs() {
        return configs;
    }

    public void setConfigs(Configs configs) {
        this.configs = configs;
    }

}
