/*
 * Holds one user's profile and counters, can be passed as a Parcelable, and derives display
 * values. The Parcel form carries only userId, nickName, headPhoto, vip, money, mood, bucket,
 * collectionCount and followsGameCount, so isFollow, followCount, funsCount, noteCount, isBlack
 * and credit come back as 0 or false after a round trip. Equality and hashing use userId and
 * nickName. The head photo getters return headPhoto unchanged when CommonUtils.isHttpUrl accepts
 * it, and otherwise build an address from bucket and headPhoto.
 */
package com.valrono.prirenix.bean.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.valrono.prirenix.utlis.CommonUtils;

/**
 * @desc 获取游戏圈用户资料Ext
 */
public class UserExtInfo implements Parcelable {
    /**
     * 未关注
     */
    public final static int NOT_FOLLOW = 0;
    /**
     * 关注
     */
    public final static int FOLLOWED = 1;

    //用户id
    private long userId;
    //昵称
    private String nickName;
    //头像地址
    private String headPhoto;
    //vip
    private int vip;
    //球币余额(个人账号)
    private int money;
    //心情
    private String mood;
    //图片空间bucket
    private String bucket;
    private int collectionCount;
    /**
     * 动态数
     */
    private int noteCount;
    /**
     * 是否关注
     */
    private int isFollow;
    /**
     * 关注数
     */
    private int followCount;
    /**
     * 粉丝数量
     */
    private int funsCount;
    /**
     * 是否拉黑用户 默认false
     */
    private boolean isBlack;

    /**
     * 信誉值
     */
    private int credit;
    /**
     * 关注游戏数量
     *
     */
    private int followsGameCount;

    public int getFunsCount() {
        return funsCount;
    }

    public void setFunsCount(int funsCount) {
        this.funsCount = funsCount;

    }

    public UserExtInfo() {
    }

    /**
     * Must read in the same order as writeToParcel writes; a field added to one without the other
     * shifts every later value.
     */
    public UserExtInfo(Parcel in) {
        userId = in.readLong();
        nickName = in.readString();
        headPhoto = in.readString();
        vip = in.readInt();
        money = in.readInt();
        mood = in.readString();
        bucket = in.readString();
        collectionCount = in.readInt();
        followsGameCount = in.readInt();
    }

    /**
     * The int userId widens to long; bucket and all counters keep their defaults of null or 0.
     */
    public UserExtInfo(int userId, String nickName, String headPhoto,
                       int vip, int money, String mood, String banner) {
        this.userId = userId;
        this.nickName = nickName;
        this.headPhoto = headPhoto;
        this.vip = vip;
        this.money = money;
        this.mood = mood;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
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

    public String getHeadPhoto() {
        return headPhoto;
    }

    public void setHeadPhoto(String headPhoto) {
        this.headPhoto = headPhoto;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public String getMood() {
        return mood;
    }

    public void setMood(String mood) {
        this.mood = mood;
    }

    /**
     * Returns the raw flag, unlike TopicInfo.getIsFollow; use isFollowed to get a boolean.
     */
    public int getIsFollow() {
        return isFollow;
    }

    public void setIsFollow(int isFollow) {
        this.isFollow = isFollow;
    }

    public int getFollowCount() {
        return followCount;
    }

    public void setFollowCount(int followCount) {
        this.followCount = followCount;
    }

    public int getCollectionCount() {
        return collectionCount;
    }

    public void setCollectionCount(int collectionCount) {
        this.collectionCount = collectionCount;
    }

    public int getNoteCount() {
        return noteCount;
    }

    public void setNoteCount(int noteCount) {
        this.noteCount = noteCount;
    }

    public int getFollowsGameCount() {
        return followsGameCount;
    }

    public void setFollowsGameCount(int followsGameCount) {
        this.followsGameCount = followsGameCount;
    }

    public boolean isBlack() {
        return isBlack;
    }

    public void setIsBlack(boolean isBlack) {
        this.isBlack = isBlack;
    }

    public int getCredit() {
        return credit;
    }

    public void setCredit(int credit) {
        this.credit = credit;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserExtInfo extInfo = (UserExtInfo) o;

        if (userId != extInfo.userId) return false;
        // nickName must be non-null on this object, since equals is called on it directly; a null
        // nickName throws NullPointerException.
        return nickName.equals(extInfo.nickName);

    }

    @Override
    public int hashCode() {
        // Matches equals by hashing userId and nickName. For userId 7 the first step gives 7, then
        // the result is 31 * 7 plus the name's hash. nickName must be non-null here as well.
        int result = (int) (userId ^ (userId >>> 32));
        result = 31 * result + nickName.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // Leaves out collectionCount, noteCount, isBlack and credit, and prints followCount under
        // the label followsCount.
        return "UserExtInfo{" +
                "userId=" + userId +
                ", nickName='" + nickName + '\'' +
                ", headPhoto='" + headPhoto + '\'' +
                ", vip=" + vip +
                ", money=" + money +
                ", mood='" + mood + '\'' +
                ", bucket='" + bucket + '\'' +
                ", isFollow=" + isFollow +
                ", followsCount=" + followCount +
                ", funsCount=" + funsCount +
                ", followsGameCount=" + followsGameCount +
                '}';
    }

    /**
     * Android looks up this field by name to rebuild UserExtInfo objects from a Parcel through the
     * Parcel constructor.
     */
    public static Creator<UserExtInfo> CREATOR = new Creator<UserExtInfo>() {
        @Override
        public UserExtInfo createFromParcel(Parcel source) {
            return new UserExtInfo(source);
        }

        @Override
        public UserExtInfo[] newArray(int size) {
            return new UserExtInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(userId);
        dest.writeString(nickName);
        dest.writeString(headPhoto);
        dest.writeInt(vip);
        dest.writeInt(money);
        dest.writeString(mood);
        dest.writeString(bucket);
        dest.writeInt(collectionCount);
        dest.writeInt(followsGameCount);
    }

    /**
     * Copies the display fields and the follow and fan counters from info, but keeps this object's
     * userId, collectionCount, noteCount, isBlack and credit; info must be non-null.
     */
    public void setExtInfo(UserExtInfo info) {
        this.nickName = info.getNickName();
        this.headPhoto = info.getHeadPhoto();
        this.vip = info.getVip();
        this.money = info.getMoney();
        this.mood = info.getMood();
        this.bucket = info.getBucket();
        this.isFollow = info.getIsFollow();
        this.funsCount = info.getFunsCount();
        this.followCount = info.getFollowCount();
        this.followsGameCount = info.getFollowsGameCount();
    }

    /**
     * 是否OSS上传的路径
     *
     * @return
     */
    public boolean isOssUrl() {
        // Gives the same result as isOnlyDrawBorder: true whenever CommonUtils.isHttpUrl does not
        // accept headPhoto, in which case the picture is taken to live in the bucket.
        return !CommonUtils.isHttpUrl(headPhoto);
    }

    /**
     * 圆形的用户头像地址
     *
     * @return 头像地址
     */
    public String getCircleHeadUrl() {
        // For a non-http headPhoto, the address is built from bucket and headPhoto with size
        // argument 200; an http value is returned unchanged, with no scaling.
        return CommonUtils.isHttpUrl(headPhoto) ? headPhoto : CommonUtils.getScaleCircleAvatarUrl(bucket, headPhoto, 200);
    }

    /**
     * 用户头像地址
     *
     * @return 头像地址
     */
    public String getHeadUrl() {
        return CommonUtils.isHttpUrl(headPhoto) ? headPhoto : CommonUtils.getAvatarUrl(bucket, headPhoto);
    }

    public boolean isFollowed() {
        // True only for FOLLOWED (1); NOT_FOLLOW and any other value give false.
        return isFollow == FOLLOWED;
    }

    public String getDecodeNickName() {
        // Removes only the first occurrence of this fixed percent-encoded sequence before
        // decoding; nickName must be non-null.
        String name = nickName.replaceFirst("%EF%BB%BF", "");
        return CommonUtils.decode(name);
    }

    public String getDecodeMood() {
        return CommonUtils.decode(mood);
    }

    /**
     * 是否只有边框(头像不是http地址)
     *
     * @return
     */
    public boolean isOnlyDrawBorder() {
        return !CommonUtils.isHttpUrl(headPhoto);
    }

    /**
     * 非游客用户
     *
     * @return true:非游客用户 false:游客用户
     */
    public boolean isLoginUser() {
        // Passes userId to CommonUtils.isGuest and negates the result.
        return !CommonUtils.isGuest(userId);
    }
}
