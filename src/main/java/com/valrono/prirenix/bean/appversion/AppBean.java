/*
 * Carries one AppInfo under appVersion on top of CommonBean; toString prints only appVersion and
 * leaves out inherited fields.
 */
package com.valrono.prirenix.bean.appversion;

import com.valrono.prirenix.bean.CommonBean;

public class AppBean extends CommonBean {

    private AppInfo appVersion;
    public AppInfo getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(AppInfo appVersion) {
        this.appVersion = appVersion;
    }

    @Override
    public String toString() {
        return "AppBean{" +
                "appVersion=" + appVersion +
                '}';
    }
}
