package com.valrono.prirenix.data;

import com.valrono.prirenix.action.ObjectConfig;

import java.util.UUID;

/**
 * A comment being sent. The sender registers it with ObjectConfig before the controller
 * action reads it by key, and unregisters it when the reply arrives.
 */
public class CommentSendData implements ObjectConfig.Configable {
    // the key is fixed at construction; regist() is left to the caller
    private String key;
    // the note
    private long objectId;
    // the attachment the comment is on
    private long subObjectId;
    // encoded text
    private String content;
    // 3 is the default mood, which is not sent
    private int mood;
    private boolean isCommentMode;
    private long axisTime;
    private float axisX;
    private float axisY;
    private String axisDisplay;
    private String deviceId;

    public CommentSendData() {
        key = UUID.randomUUID().toString();
    }

    @Override
    public void regist() {
        ObjectConfig.registerObj(this);
    }

    @Override
    public void unRegist() {
        ObjectConfig.unRegisterObj(this);
    }

    @Override
    public String getConfigKey() {
        return key;
    }

    /**
     * True for a comment on the note that shows as danmu at the axis position; false for a reply.
     */
    public boolean isCommentMode() {
        return isCommentMode;
    }

    public void setIsCommentMode(boolean isCommentMode) {
        this.isCommentMode = isCommentMode;
    }

    public long getObjectId() {
        return objectId;
    }

    public void setObjectId(long objectId) {
        this.objectId = objectId;
    }

    public long getSubObjectId() {
        return subObjectId;
    }

    public void setSubObjectId(long subObjectId) {
        this.subObjectId = subObjectId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getMood() {
        return mood;
    }

    public void setMood(int mood) {
        this.mood = mood;
    }

    public long getAxisTime() {
        return axisTime;
    }

    public void setAxisTime(long axisTime) {
        this.axisTime = axisTime;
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

    public String getAxisDisplay() {
        return axisDisplay;
    }

    public void setAxisDisplay(String axisDisplay) {
        this.axisDisplay = axisDisplay;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
