/*
 * Extends CommonBean with the list of hot words. The list stays null until it is set.
 */
package com.valrono.prirenix.bean.search;

import com.valrono.prirenix.bean.CommonBean;

import java.util.List;

/**
 * Reply of index/getHotKeyword.
 */
public class HotList extends CommonBean {
    private List<Hot> list;

    public List<Hot> getList() {
        return list;
    }

    public void setList(List<Hot> list) {
        this.list = list;
    }
}
