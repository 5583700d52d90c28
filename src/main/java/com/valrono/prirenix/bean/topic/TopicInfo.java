/*
 * Holds one topic and can be passed between Android components as a Parcelable. writeToParcel and
 * the Parcel constructor handle all fourteen instance fields in the same order, and CREATOR calls
 * that constructor. Equality and hashing both use only topicId and topic. The other getters either
 * return fields or derive values: getIsFollow turns the int flag into a boolean, getImageUrl
 * builds a picture address from bucket and attachmentUrl, and getDecodeTopic decodes the stored
 * topic text.
 */
package com.valrono.prirenix.bean.topic;

import android.os.Parcel;
import android.os.Parcelable;

import com.valrono.prirenix.utlis.CommonUtils;

/**
 * @desc 话题信息
 */
public class TopicInfo implements Parcelable {
    /**
     * 非关注
     */
    public static final int UNFOLLOWED = 0;
    /**
     * 关注
     */
    public static final int FOLLOWED = 1;


    //话题ID
    private long topicId;
    //导语
    private String topic;
    //所属游戏
    private long gameId;
    //0：个人创建，1：官方话题，2：品牌话题
    private int type;
    //导语关联带话题的动态id
    private long noteId;
    //桶信息(存储空间名)
    private String bucket;
    //图片地址
    private String attachmentUrl;
    //简介
    private String introduction;
    //动态数量
    private int noteCount;
    //关注数量
    private int userCount;
    //粉丝数量
    private int funsCount;
    //话题创建者
    private long creator;
    //话题创建者昵称
    private String creatorNickName;
    //是否关注
    private int isFollow;

    /**
     * 设置话题ID
     *
     * @param topicId
     */
    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }

    /**
     * 设置话题主题
     *
     * @param topic
     */
    public void setTopic(String topic) {
        this.topic = topic;
    }

    /**
     * @param type 0:个人创建
     *             1:官方推荐(统一使用官方账号)
     *             2:合作推荐(限制范围,防止垃圾)
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * 设置所属该话题种子动态(优质价值动态)
     *
     * @param noteId
     */
    public void setNoteId(long noteId) {
        this.noteId = noteId;
    }

    /**
     * 设置存储空间
     *
     * @param bucket
     */
    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    /**
     * 设置图片地址
     *
     * @param attachmentUrl
     */
    public void setAttachmentUrl(String attachmentUrl) {
        this.attachmentUrl = attachmentUrl;
    }

    public void setNoteCount(int noteCount) {
        this.noteCount = noteCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    public void setFunsCount(int funsCount) {
        this.funsCount = funsCount;
    }

    public void setCreator(long creator) {
        this.creator = creator;
    }

    public long getTopicId() {
        return topicId;
    }

    public String getTopic() {
        return topic;
    }

    public int getType() {
        return type;
    }

    public long getNoteId() {
        return noteId;
    }

    public String getBucket() {

        return bucket;
    }

    public String getAttachmentUrl() {
        return attachmentUrl;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public int getNoteCount() {
        return noteCount;
    }

    public int getUserCount() {
        return userCount;
    }

    public int getFunsCount() {
        return funsCount;
    }

    public long getCreator() {
        return creator;
    }

    public String getCreatorNickName() {
        return creatorNickName;
    }

    public void setCreatorNickName(String creatorNickName) {
        this.creatorNickName = creatorNickName;
    }

    /**
     * True only when isFollow equals FOLLOWED (1); UNFOLLOWED and any other stored value give
     * false.
     */
    public boolean getIsFollow() {
        return isFollow == FOLLOWED;
    }

    public void setIsFollow(int isFollow) {
        this.isFollow = isFollow;
    }

    /**
     * 话题图片地址
     *
     * @return
     */
    public String getImageUrl() {
        // Computed on each call from the current bucket and attachmentUrl rather than stored, so
        // it follows later setter calls.
        return CommonUtils.getNotePicUrl(bucket, attachmentUrl);
    }

    public String getDecodeTopic() {
        return CommonUtils.decode(topic);
    }

    public long getGameId() {
        return gameId;
    }

    public void setGameId(long gameId) {
        this.gameId = gameId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TopicInfo topicInfo = (TopicInfo) o;

        if (topicId != topicInfo.topicId) return false;
        // Compares topic null-safely: two null topics count as equal, and a null topic against a
        // non-null one does not.
        return !(topic != null ? !topic.equals(topicInfo.topic) : topicInfo.topic != null);

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XORing its high and low halves. For topicId 5 and a
        // null topic this gives 5, then 31 * 5 + 0 = 155. It uses the same two fields as equals,
        // so equal objects hash alike.
        int result = (int) (topicId ^ (topicId >>> 32));
        result = 31 * result + (topic != null ? topic.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Passes a topic through an Intent. The write order must match TopicInfo(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Adding, removing or reordering a field here needs the same change in TopicInfo(Parcel),
        // because the Parcel is read back by position and any mismatch shifts every later value.
        dest.writeLong(this.topicId);
        dest.writeString(this.topic);
        dest.writeLong(this.gameId);
        dest.writeInt(this.type);
        dest.writeLong(this.noteId);
        dest.writeString(this.bucket);
        dest.writeString(this.attachmentUrl);
        dest.writeString(this.introduction);
        dest.writeInt(this.noteCount);
        dest.writeInt(this.userCount);
        dest.writeInt(this.funsCount);
        dest.writeLong(this.creator);
        dest.writeString(this.creatorNickName);
        dest.writeInt(this.isFollow);
    }

    /**
     * Leaves every field at 0 or null, including isFollow, which getIsFollow then reports as
     * false.
     */
    public TopicInfo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them.
     */
    protected TopicInfo(Parcel in) {
        this.topicId = in.readLong();
        this.topic = in.readString();
        this.gameId = in.readLong();
        this.type = in.readInt();
        this.noteId = in.readLong();
        this.bucket = in.readString();
        this.attachmentUrl = in.readString();
        this.introduction = in.readString();
        this.noteCount = in.readInt();
        this.userCount = in.readInt();
        this.funsCount = in.readInt();
        this.creator = in.readLong();
        this.creatorNickName = in.readString();
        this.isFollow = in.readInt();
    }

    /**
     * Android finds this field by the name CREATOR when rebuilding a TopicInfo from a Parcel;
     * newArray only allocates an array of nulls.
     */
    public static final Parcelable.Creator<TopicInfo> CREATOR = new Parcelable.Creator<TopicInfo>() {
        @Override
        public TopicInfo createFromParcel(Parcel source) {
            return new TopicInfo(source);
        }

        @Override
        public TopicInfo[] newArray(int size) {
            return new TopicInfo[size];
        }
    };
}
