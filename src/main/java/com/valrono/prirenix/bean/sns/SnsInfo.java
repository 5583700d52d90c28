/*
 * Holds one social account linked to a local user, as a getter-setter bean with no checks or
 * conversion. userId is the local account as a long, while snsUserId keeps the social network's
 * own id as a string. The bean also carries the account's type, nick name, head photo and
 * bindTime.
 */
package com.valrono.prirenix.bean.sns;

/**
 * A social account bound to the user.
 */
public class SnsInfo {
    private long userId;
    private String snsType;
    private String snsUserId;
    private String snsNickName;
    private String snsHeadPhoto;
    private long bindTime;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getSnsType() {
        return snsType;
    }

    public void setSnsType(String snsType) {
        this.snsType = snsType;
    }

    public String getSnsUserId() {
        return snsUserId;
    }

    public void setSnsUserId(String snsUserId) {
        this.snsUserId = snsUserId;
    }

    public String getSnsNickName() {
        return snsNickName;
    }

    public void setSnsNickName(String snsNickName) {
        this.snsNickName = snsNickName;
    }

    public String getSnsHeadPhoto() {
        return snsHeadPhoto;
    }

    public void setSnsHeadPhoto(String snsHeadPhoto) {
        this.snsHeadPhoto = snsHeadPhoto;
    }

    public long getBindTime() {
        return bindTime;
    }

    public void setBindTime(long bindTime) {
        this.bindTime = bindTime;
    }
}
