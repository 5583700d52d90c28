/*
 * Holds one media item of a guide page; the snake_case names img_url and video_url stand as they
 * are, so their accessors are getImg_url and getVideo_url.
 */
package com.valrono.prirenix.bean.gl;

/**
 * One image or video of a guide page.
 */
public class GlDetailAttrDetail {
    private String url;
    private String desc;
    /**
     * Width as an int; no height is held, so callers cannot derive an aspect ratio from this
     * object alone.
     */
    private int width;
    private String img_url;
    private String video_url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }
}
