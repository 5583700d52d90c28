package com.valrono.prirenix.bean.search;

import java.util.List;

/**
 * One page of found notes and the total count.
 */
public class NoteQueryResult {
    private int count;
    private List<Note> list;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<Note> getList() {
        return list;
    }

    public void setList(List<Note> list) {
        this.list = list;
    }
}
