/*
 * Holds one stored search as a plain bean: an id and the text that was searched.
 */
package com.valrono.prirenix.bean.search;

/**
 * A past search, kept in SearchHistoryCache.
 */
public class History {
    private long id;
    private String content;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
