/*
 * Plain data holder for one hot event entry, filled through setters and read through getters.
 */
package com.valrono.prirenix.bean.active;

import com.valrono.prirenix.utlis.CommonUtils;

/**
 * An event shown in the hot event list.
 */
public class ActiveInfo {
    private String url;
    private String name;
    private int flag;
    private String link;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    /**
     * name has no plain getter, so callers only ever get it after CommonUtils.decode has run on
     * the stored value; each call decodes again.
     */
    public String getDecodedName() {
        return CommonUtils.decode(name);
    }
}
