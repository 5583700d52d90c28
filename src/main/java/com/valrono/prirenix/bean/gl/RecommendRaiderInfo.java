/*
 * Holds one recommended guide: id, image address, encoded content text, flag, tag and link.
 * content has no plain getter and is read only through getDecodeContent.
 */
package com.valrono.prirenix.bean.gl;

import com.valrono.prirenix.utlis.CommonUtils;

/**
 * A recommended guide of the "more guides" list.
 */
public class RecommendRaiderInfo {
    private long id;
    private String imageUrl;
    private String content;
    private int flag;
    // 1 for a video guide
    private int tag;
    /**
     * Kept as received; no check is made that it is a valid address.
     */
    private String link;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    /**
     * Runs CommonUtils.decode on each call; the raw value stored by setContent is never returned
     * as is.
     */
    public String getDecodeContent() {
        return CommonUtils.decode(content);
    }
}
