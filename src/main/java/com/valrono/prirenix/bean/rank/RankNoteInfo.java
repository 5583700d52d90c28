/*
 * Carries one row of a note ranking as flat fields, with plain getters and setters and no derived
 * logic. The note's id, content, attachment and game name sit beside the author's id, nick name
 * and photo. The author's userBucket is a separate field from bucket, so the two are never shared.
 */
package com.valrono.prirenix.bean.rank;

/**
 * One entry of a note ranking: the note, its author and the count it is ranked by.
 */
public class RankNoteInfo {
    private long noteId;
    private String attachmentUrl;
    private String bucket;
    private String content;
    private String gameName;
    /**
     * userId through headPhoto describe the author of the ranked note, not the user viewing the
     * ranking.
     */
    private long userId;
    private String nickName;
    private String userBucket;
    private String headPhoto;
    /**
     * This is the number the ranking orders by. It is 0 until it is set.
     */
    private int count;

    public long getNoteId() {
        return noteId;
    }

    public void setNoteId(long noteId) {
        this.noteId = noteId;
    }

    public String getAttachmentUrl() {
        return attachmentUrl;
    }

    public void setAttachmentUrl(String attachmentUrl) {
        this.attachmentUrl = attachmentUrl;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserBucket() {
        return userBucket;
    }

    public void setUserBucket(String userBucket) {
        this.userBucket = userBucket;
    }

    public String getHeadPhoto() {
        return headPhoto;
    }

    public void setHeadPhoto(String headPhoto) {
        this.headPhoto = headPhoto;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
