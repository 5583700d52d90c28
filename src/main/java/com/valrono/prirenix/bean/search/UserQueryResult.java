package com.valrono.prirenix.bean.search;

import java.util.List;

/**
 * One page of found users and the total count.
 */
public class UserQueryResult {
    private int count;
    private List<User> list;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<User> getList() {
        return list;
    }

    public void setList(List<User> list) {
        this.list = list;
    }
}
