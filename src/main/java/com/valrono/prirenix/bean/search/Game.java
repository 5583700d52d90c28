/*
 * Holds one game hit of the search: id, name, icon address and follow count. name is handed out
 * exactly as stored, highlight tags included.
 */
package com.valrono.prirenix.bean.search;

/**
 * A game found by the search; name may hold highlight tags.
 */
public class Game {
    private long id;
    private String name;
    private String icoUrl;
    private int followCount;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcoUrl() {
        return icoUrl;
    }

    public void setIcoUrl(String icoUrl) {
        this.icoUrl = icoUrl;
    }

    public int getFollowCount() {
        return followCount;
    }

    public void setFollowCount(int followCount) {
        this.followCount = followCount;
    }
}
