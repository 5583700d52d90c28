/*
 * Extends CommentBean with a list of ActiveInfo entries; the list stays null until setList is
 * called.
 */
package com.valrono.prirenix.bean.active;

import com.valrono.prirenix.bean.comment.CommentBean;

import java.util.List;

public class ActiveBean extends CommentBean {

    private List<ActiveInfo> list;

    public List<ActiveInfo> getList() {
        return list;
    }

    public void setList(List<ActiveInfo> list) {
        this.list = list;
    }

}
