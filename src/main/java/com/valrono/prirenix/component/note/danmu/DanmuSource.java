/*
 * Pairs a CommentInfo with a UserExtInfo in one mutable holder. With the no-arg constructor both
 * fields start null; the setters can fill or replace either one at any time.
 */
package com.valrono.prirenix.component.note.danmu;

import com.valrono.prirenix.bean.comment.CommentInfo;
import com.valrono.prirenix.bean.user.UserExtInfo;

public class DanmuSource {

    private CommentInfo commentInfo;
    private UserExtInfo userExtInfo;

    public DanmuSource() {
    }

    /**
     * Stores both references exactly as given, with no null checks.
     */
    public DanmuSource(CommentInfo commentInfo, UserExtInfo userExtInfo) {
        this.commentInfo = commentInfo;
        this.userExtInfo = userExtInfo;
    }

    public CommentInfo getCommentInfo() {
        return commentInfo;
    }

    public void setCommentInfo(CommentInfo commentInfo) {
        this.commentInfo = commentInfo;
    }

    public UserExtInfo getUserExtInfo() {
        return userExtInfo;
    }

    public void setUserExtInfo(UserExtInfo userExtInfo) {
        this.userExtInfo = userExtInfo;
    }
}
