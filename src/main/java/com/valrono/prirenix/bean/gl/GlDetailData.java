/*
 * Holds one guide page: its title, body text, update time, source, the attribute object with the
 * page media, and a list of related guides, all through plain accessors with no parsing.
 */
package com.valrono.prirenix.bean.gl;

import java.util.List;

/**
 * A guide page: its text with markers where the media of attribute go.
 */
public class GlDetailData {
    private String abstitle;
    /**
     * Kept as raw text with its markers; nothing here splits it or matches markers to the media in
     * attribute.
     */
    private String content;
    /**
     * A string as received; it is not parsed into a date here.
     */
    private String updateTime;
    private String source;
    private GlDetailAttribute attribute;
    private List<GlDetailRelateData> relateNews;

    public String getAbstitle() {
        return abstitle;
    }

    public void setAbstitle(String abstitle) {
        this.abstitle = abstitle;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public GlDetailAttribute getAttribute() {
        return attribute;
    }

    public void setAttribute(GlDetailAttribute attribute) {
        this.attribute = attribute;
    }

    public List<GlDetailRelateData> getRelateNews() {
        return relateNews;
    }

    public void setRelateNews(List<GlDetailRelateData> relateNews) {
        this.relateNews = relateNews;
    }
}
