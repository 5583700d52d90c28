package com.valrono.prirenix.bean.gl;

import java.util.List;

/**
 * Result of the guide search: one page and the total count.
 */
public class RaidersResult {
    private List<Raiders> resultList;
    private int count;

    public List<Raiders> getResultList() {
        return resultList;
    }

    public void setResultList(List<Raiders> resultList) {
        this.resultList = resultList;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
