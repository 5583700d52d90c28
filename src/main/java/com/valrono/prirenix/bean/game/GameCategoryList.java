/*
 * Maps the categories reply: the shared CommonBean fields plus a list of GameCategory entries,
 * null until set.
 */
package com.valrono.prirenix.bean.game;

import com.valrono.prirenix.bean.CommonBean;

import java.util.List;

/**
 * Reply with the game categories.
 */
public class GameCategoryList extends CommonBean {
    private List<GameCategory> categories;

    public List<GameCategory> getCategories() {
        return categories;
    }

    public void setCategories(List<GameCategory> categories) {
        this.categories = categories;
    }
}
