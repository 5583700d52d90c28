/*
 * Wraps one comment with its author's extended info, the viewer's like state and a stored layout
 * box. Equality and hash delegate to commentInfo, so two wrappers of one comment match in lists
 * and sets, and commentInfo must be set before either is used.
 */
package com.valrono.prirenix.data;

import com.valrono.prirenix.bean.comment.CommentInfo;
import com.valrono.prirenix.bean.user.UserExtInfo;

public class CommentData {

    public static final int STATE_HATE = 0;
    public static final int STATE_LIKE = 1;
    public static final int STATE_NORMAL = 2;

    private CommentInfo commentInfo;

    private UserExtInfo extInfo;

    /**
     * New wrappers start at STATE_NORMAL (2), neither liked nor hated.
     */
    private int state = STATE_NORMAL;

    public CommentInfo getCommentInfo() {
        return commentInfo;
    }

    public void setCommentInfo(CommentInfo commentInfo) {
        this.commentInfo = commentInfo;
    }


    public UserExtInfo getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(UserExtInfo extInfo) {
        this.extInfo = extInfo;
    }

    public int getState() {
        return state;
    }

    public boolean isLike(){
        return state == STATE_LIKE;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Start at 0, with isLayouted false; the class only stores what the setters give it.
     */
    private int l, t, r, b;

    private boolean isLayouted;

    public int getL() {
        return l;
    }

    public void setL(int l) {
        this.l = l;
    }

    public int getT() {
        return t;
    }

    public void setT(int t) {
        this.t = t;
    }

    public int getR() {
        return r;
    }

    public void setR(int r) {
        this.r = r;
    }

    public int getB() {
        return b;
    }

    public void setB(int b) {
        this.b = b;
    }

    public boolean isLayouted() {
        return isLayouted;
    }

    public void setIsLayouted(boolean isLayouted) {
        this.isLayouted = isLayouted;
    }

    @Override
    public boolean equals(Object obj) {
        // Identical references are equal, null is not, otherwise the commentInfo values decide.
        return this == obj ? true : obj == null ? false : commentInfo.equals(((CommentData) obj).commentInfo);
    }

    @Override
    public int hashCode() {
        return commentInfo.hashCode();
    }

}
