/*
 * Wraps one Configure object on top of the CommonBean fields and has the same shape as
 * ConfigureBean; only the class name and the toString label differ.
 */
package com.valrono.prirenix.bean.user;

import com.valrono.prirenix.bean.CommonBean;

/**
 * @desc 用户配置信息、权限设置信息Bean
 */
public class UserConfigBean extends CommonBean {
    private Configure configure;

    public Configure getConfigure() {
        return configure;
    }

    public void setConfigure(Configure configure) {
        this.configure = configure;
    }

    @Override
    public String toString() {
        return "UserConfigBean{" +
                "configure=" + configure +
                '}';
    }
}
