/*
 * Extends CommonBean with the suggested words as plain strings. The list is null until it is set.
 */
package com.valrono.prirenix.bean.search;

import com.valrono.prirenix.bean.CommonBean;

import java.util.List;

/**
 * Reply of index/findSuggests: the suggested words.
 */
public class SuggestsList extends CommonBean {
    private List<String> list;

    public List<String> getList() {
        return list;
    }

    public void setList(List<String> list) {
        this.list = list;
    }
}
