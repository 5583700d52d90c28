/*
 * Wraps one Configure object returned with permission settings on top of the CommonBean fields;
 * toString prints it through Configure's own toString.
 */
package com.valrono.prirenix.bean.user;

import com.valrono.prirenix.bean.CommonBean;

/**
 * @desc 配置获取权限设置的返回数据实体类
 */
public class ConfigureBean extends CommonBean {
    private Configure configure;

    public Configure getConfigure() {
        return configure;
    }

    public void setConfigure(Configure configure) {
        this.configure = configure;
    }

    @Override
    public String toString() {
        return "ConfigureBean{" +
                "configure=" + configure +
                '}';
    }
}
