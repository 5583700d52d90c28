/*
 * Holds one hot search word with its id. text is the word that is shown.
 */
package com.valrono.prirenix.bean.search;

/**
 * A hot search word.
 */
public class Hot {
    private long id;
    private String text;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
