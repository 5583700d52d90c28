/*
 * Extends CommentBean instead of GlCommonBean and adds a list of RecommendRaiderInfo, stored by
 * reference and null until set.
 */
package com.valrono.prirenix.bean.gl;

import com.valrono.prirenix.bean.comment.CommentBean;

import java.util.List;

public class RecommendRaiderBean extends CommentBean {

    private List<RecommendRaiderInfo> list;
    
    public List<RecommendRaiderInfo> getList() {
        return list;
    }
    
    public void setList(List<RecommendRaiderInfo> list) {
        this.list = list;
    }
    
}
