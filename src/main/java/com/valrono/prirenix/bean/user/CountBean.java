/*
 * Holds a user's follow, fan, note, commented-note, collected-note and followed-game counts on top
 * of the CommonBean response fields. Each counter is a plain int with no checks, so an unset
 * counter reads as 0 and cannot be told apart from a real zero. UserExtInfo also carries a
 * followsGameCount, so the same figure can arrive in either bean.
 */
package com.valrono.prirenix.bean.user;

import com.valrono.prirenix.bean.CommonBean;

/**
 * 获取用户关注量等信息bean
 */
public class CountBean extends CommonBean {
    //我关注的人数
    private int followsCount;
    //关注我的人数(粉丝数)
    private int fansCount;
    //我的笔记数量
    private int noteCount;
    //我评论过的笔记数
    private int commentedNoteCount;
    //我收藏的笔记数
    private int collectionNoteCount;
    //关注游戏
    private int followsGameCount;

    public void setFollowsCount(int followsCount) {
        this.followsCount = followsCount;
    }

    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    public void setNoteCount(int noteCount) {
        this.noteCount = noteCount;
    }

    public void setCommentedNoteCount(int commentedNoteCount) {
        this.commentedNoteCount = commentedNoteCount;
    }

    public void setCollectionNoteCount(int collectionNoteCount) {
        this.collectionNoteCount = collectionNoteCount;
    }

    public int getFollowsCount() {
        return followsCount;
    }

    public int getFansCount() {
        return fansCount;
    }

    public int getNoteCount() {
        return noteCount;
    }

    public int getCommentedNoteCount() {
        return commentedNoteCount;
    }

    public int getCollectionNoteCount() {
        return collectionNoteCount;
    }

    public int getFollowsGameCount() {
        return followsGameCount;
    }

    public void setFollowsGameCount(int followsGameCount) {
        this.followsGameCount = followsGameCount;
    }
}
