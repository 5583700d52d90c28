/*
 * Models one comment: its target and author, content, time, like count, state, a position with a
 * time offset, and the viewer's mood. It is built either empty for field-by-field population or
 * from an id, a user id and a CommentSendData, stamping the current time. Identity rests only on
 * commentId, so equals and hashCode treat two objects with the same id as one comment whatever
 * their content. Content is stored as received and decoded on demand by getDecodeContent.
 */
package com.valrono.prirenix.bean.comment;

import com.valrono.prirenix.data.CommentSendData;
import com.valrono.prirenix.utlis.CommonUtils;

public class CommentInfo {

    public static final String Left = "left";   //显示在左边
    public static final String RIGHT = "right"; //显示在右边

    /**
     * 喜欢
     */
    public static final int LIKE = 1;

    /**
     * The only field read by equals and hashCode.
     */
    private long commentId;
    /**
     * 评论目标ID
     */
    private long objectId;
    /**
     * 目标ID的上一级目标ID
     */
    private long subObjectId;
    /**
     * 用户ID
     */
    private long userId;

    /**
     * 评论内容
     */
    private String content;

    /**
     * 评论时间
     */
    private long time;

    /**
     * 赞数
     */
    private long likeCount;

    /**
     * 状态
     */
    private long state;

    /**
     * Position and time offset are copied from CommentSendData; their units and coordinate space
     * come from the sender and are not checked here.
     */
    private float axisX;
    private float axisY;
    private long axisTime;
    /**
     * 1为已赞
     * {@link CommentInfo#LIKE}
     */
    private int mood;

    private String axisDisplay;

    public CommentInfo() {
    }

    /**
     * Copies the sender's fields and stamps time with CommonUtils.getCurrTime; subObjectId,
     * likeCount and state are not taken from data and keep their default of 0. A null data throws
     * a NullPointerException at the first getter call.
     */
    public CommentInfo(long id, long userId, CommentSendData data) {
        this.commentId = id;
        this.objectId = data.getObjectId();
        this.userId = userId;
        this.content = data.getContent();
        this.time = CommonUtils.getCurrTime();
        this.axisX = data.getAxisX();
        this.axisY = data.getAxisY();
        this.axisTime = data.getAxisTime();
        this.mood = data.getMood();
        this.axisDisplay = data.getAxisDisplay();
    }


    public long getCommentId() {
        return commentId;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    public long getObjectId() {
        return objectId;
    }

    public void setObjectId(long objectId) {
        this.objectId = objectId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(long likeCount) {
        this.likeCount = likeCount;
    }

    public long getState() {
        return state;
    }

    public void setState(long state) {
        this.state = state;
    }

    public float getAxisX() {
        return axisX;
    }

    public void setAxisX(float axisX) {
        this.axisX = axisX;
    }

    public float getAxisY() {
        return axisY;
    }

    public void setAxisY(float axisY) {
        this.axisY = axisY;
    }

    public long getAxisTime() {
        return axisTime;
    }

    public void setAxisTime(long axisTime) {
        this.axisTime = axisTime;
    }

    public String getAxisDisplay() {
        return axisDisplay;
    }

    public void setAxisDisplay(String axisDisplay) {
        this.axisDisplay = axisDisplay;
    }

    public int getMood() {
        return mood;
    }

    public void setMood(int mood) {
        this.mood = mood;
    }

    public long getSubObjectId() {
        return subObjectId;
    }

    public void setSubObjectId(long subObjectId) {
        this.subObjectId = subObjectId;
    }

    /**
     * axisDisplay is not part of the output.
     */
    @Override
    public String toString() {
        return "CommentInfo{" +
                "commentId=" + commentId +
                ", objectId=" + objectId +
                ", userId=" + userId +
                ", content='" + content + '\'' +
                ", time=" + time +
                ", likeCount=" + likeCount +
                ", state=" + state +
                ", axisX=" + axisX +
                ", axisY=" + axisY +
                ", axisTime=" + axisTime +
                ", mood=" + mood +
                ", subObjectId=" + subObjectId +
                '}';
    }

    /**
     * Uses instanceof, so a subclass instance with the same commentId also counts as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CommentInfo)) return false;

        CommentInfo that = (CommentInfo) o;

        return commentId == that.commentId;

    }

    /**
     * Folds the 64-bit id into 32 bits by XOR of its high and low halves; id 1 gives 1, while id
     * 4294967297 gives 1 XOR 1 in the low bits, which is 0.
     */
    @Override
    public int hashCode() {
        return (int) (commentId ^ (commentId >>> 32));
    }

    /**
     * 返回解码后的content
     */
    public String getDecodeContent() {
        // Decodes on each call; the stored content field itself is left unchanged.
        return CommonUtils.decode(content);
    }
}
