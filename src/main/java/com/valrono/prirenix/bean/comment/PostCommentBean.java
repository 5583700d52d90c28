/*
 * Maps the reply to posting a comment: the shared CommonBean fields plus a nested Data with the id
 * the server gave the new comment.
 */
package com.valrono.prirenix.bean.comment;

import com.valrono.prirenix.bean.CommonBean;

/**
 * Reply of posting a comment: the new comment id.
 */
public class PostCommentBean extends CommonBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        /**
         * Defaults to 0 when no value was set.
         */
        private long commentId;

        public long getCommentId() {
            return commentId;
        }

        public void setCommentId(long commentId) {
            this.commentId = commentId;
        }
    }
}
