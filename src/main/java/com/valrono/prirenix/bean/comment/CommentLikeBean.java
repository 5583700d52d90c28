/*
 * Extends CommentBean with one flag, first, which is false until set.
 */
package com.valrono.prirenix.bean.comment;

public class CommentLikeBean extends CommentBean {

    private boolean first;  //是否首次赞某条评论

    public boolean isFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

}
