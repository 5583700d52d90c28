package com.valrono.prirenix.bean.search;

/**
 * A note found by the search; content may hold highlight tags.
 */
public class Note {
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
