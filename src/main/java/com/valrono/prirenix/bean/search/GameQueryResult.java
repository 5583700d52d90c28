package com.valrono.prirenix.bean.search;

import java.util.List;

/**
 * One page of found games and the total count.
 */
public class GameQueryResult {
    private int count;
    private List<Game> list;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<Game> getList() {
        return list;
    }

    public void setList(List<Game> list) {
        this.list = list;
    }
}
