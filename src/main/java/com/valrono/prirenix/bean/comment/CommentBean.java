/*
 * Maps the comment list reply: CommonBean supplies the shared reply fields, and the nested Data
 * holds two separate lists, the comments and the extended records of their users.
 */
package com.valrono.prirenix.bean.comment;

import com.valrono.prirenix.bean.CommonBean;
import com.valrono.prirenix.bean.user.UserExtInfo;

import java.util.List;

/**
 * Reply carrying comments with their users.
 */
public class CommentBean extends CommonBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * The two lists are separate, so a caller must match each comment to its user itself; either
     * list stays null until its setter runs.
     */
    public static class Data {
        private List<CommentInfo> comments;
        private List<UserExtInfo> userExts;

        public List<CommentInfo> getComments() {
            return comments;
        }

        public void setComments(List<CommentInfo> comments) {
            this.comments = comments;
        }

        public List<UserExtInfo> getUserExts() {
            return userExts;
        }

        public void setUserExts(List<UserExtInfo> userExts) {
            this.userExts = userExts;
        }
    }
}
