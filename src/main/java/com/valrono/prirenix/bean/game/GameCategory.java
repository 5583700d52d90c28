/*
 * Holds one game category as a numeric id and its name, set and read through plain accessors.
 */
package com.valrono.prirenix.bean.game;

/**
 * A game category: its id and name.
 */
public class GameCategory {
    private long categoryId;
    private String name;

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
