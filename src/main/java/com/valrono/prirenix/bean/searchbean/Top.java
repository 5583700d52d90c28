/*
 * Holds one topic entry from a topic search result as plain mutable fields. Nothing is computed or
 * checked, so each value is whatever a caller or deserializer last set, and unset fields stay at 0
 * or null. toString prints every field in declaration order, quoting the string fields, for
 * logging.
 */
package com.valrono.prirenix.bean.searchbean;

public class Top {
    private long id;
    private String topic;
    private int type;
    private String bucket;
    private String attachmentUrl;
    private int notecount;
    private int usercount;
    /**
     * The creator is kept as a String here, whereas TopicInfo keeps its creator as a long, so
     * moving a value between the two needs a conversion.
     */
    private String creator;
    private int funsCount;
    private String creatorNickName;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public String getAttachmentUrl() {
        return attachmentUrl;
    }

    public void setAttachmentUrl(String attachmentUrl) {
        this.attachmentUrl = attachmentUrl;
    }

    public int getNotecount() {
        return notecount;
    }

    public void setNotecount(int notecount) {
        this.notecount = notecount;
    }

    public int getUsercount() {
        return usercount;
    }

    public void setUsercount(int usercount) {
        this.usercount = usercount;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public int getFunsCount() {
        return funsCount;
    }

    public void setFunsCount(int funsCount) {
        this.funsCount = funsCount;
    }

    public String getCreatorNickName() {
        return creatorNickName;
    }

    public void setCreatorNickName(String creatorNickName) {
        this.creatorNickName = creatorNickName;
    }

    @Override
    public String toString() {
        // A null string field prints as null inside the quotes, for example topic='null', so in
        // logs an unset value looks the same as the text null.
        return "Top{" +
            "id=" + id +
            ", topic='" + topic + '\'' +
            ", type=" + type +
            ", bucket='" + bucket + '\'' +
            ", attachmentUrl='" + attachmentUrl + '\'' +
            ", notecount=" + notecount +
            ", usercount=" + usercount +
            ", creator='" + creator + '\'' +
            ", funsCount=" + funsCount +
            ", creatorNickName='" + creatorNickName + '\'' +
            '}';
    }
}
