/*
 * Holds one recommendation entry with fields for every kind of slot, plus derived getters that
 * turn stored values into display text and picture addresses. content, recommendContent, topic,
 * introduction and nickName each go through CommonUtils.decode in their own getter.
 * recommendContent, topic, introduction, nickName and headPhoto have setters but no raw getters,
 * so readers reach them only through the decoded or address getters. Picture addresses come from
 * CommonUtils.getNotePicUrl, given a bucket and an object name.
 */
package com.valrono.prirenix.bean.recommend;

import com.valrono.prirenix.utlis.CommonUtils;

/**
 * One entry of a recommendation slot (banner, event, topic, user, game, guide); each slot
 * fills the fields it needs. Texts are stored encoded, pictures as bucket and object name.
 */
public class RecommendInfo {
    private long recommendId;
    private long topicId;
    private long userId;
    private long gameId;
    private String title;
    private String content;
    private String recommendContent;
    private String topic;
    private String introduction;
    /**
     * bucket is shared by the banner, topic and active picture getters and by getUserImageUrl, so
     * one value serves both imageUrl and headPhoto.
     */
    private String bucket;
    private String imageUrl;
    private String link;
    private int flag;
    // 1 for a video guide
    private int tag;
    private int recommendFlag;
    private int noteCount;
    private int funsCount;
    private int followCount;
    private String name;
    /**
     * icoBucket and icoUrl are used only as a pair, by getGameIcon.
     */
    private String icoBucket;
    private String icoUrl;
    private String recommendLink;
    private String nickName;
    /**
     * headPhoto holds either a value that CommonUtils.isHttpUrl accepts or an object name.
     * getUserImageUrl and isUserOnlyDrawBorder both branch on that test.
     */
    private String headPhoto;
    private int credit;

    public long getRecommendId() {
        return recommendId;
    }

    public void setRecommendId(long recommendId) {
        this.recommendId = recommendId;
    }

    public long getTopicId() {
        return topicId;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getGameId() {
        return gameId;
    }

    public void setGameId(long gameId) {
        this.gameId = gameId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setRecommendContent(String recommendContent) {
        this.recommendContent = recommendContent;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public int getRecommendFlag() {
        return recommendFlag;
    }

    public void setRecommendFlag(int recommendFlag) {
        this.recommendFlag = recommendFlag;
    }

    public int getNoteCount() {
        return noteCount;
    }

    public void setNoteCount(int noteCount) {
        this.noteCount = noteCount;
    }

    public int getFunsCount() {
        return funsCount;
    }

    public void setFunsCount(int funsCount) {
        this.funsCount = funsCount;
    }

    public int getFollowCount() {
        return followCount;
    }

    public void setFollowCount(int followCount) {
        this.followCount = followCount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcoBucket() {
        return icoBucket;
    }

    public void setIcoBucket(String icoBucket) {
        this.icoBucket = icoBucket;
    }

    public String getIcoUrl() {
        return icoUrl;
    }

    public void setIcoUrl(String icoUrl) {
        this.icoUrl = icoUrl;
    }

    public String getRecommendLink() {
        return recommendLink;
    }

    public void setRecommendLink(String recommendLink) {
        this.recommendLink = recommendLink;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setHeadPhoto(String headPhoto) {
        this.headPhoto = headPhoto;
    }

    public int getCredit() {
        return credit;
    }

    public void setCredit(int credit) {
        this.credit = credit;
    }

    /**
     * nickName is decoded again on each call. Nothing is cached, so a later setNickName shows up
     * at once.
     */
    public String getDecodeNickName() {
        return CommonUtils.decode(nickName);
    }

    // true when headPhoto is no http address
    public boolean isUserOnlyDrawBorder() {
        return !CommonUtils.isHttpUrl(headPhoto);
    }

    /**
     * A headPhoto that isHttpUrl accepts is returned unchanged. Any other value is passed with
     * bucket to CommonUtils.getScaleCircleAvatarUrl at size 200. Because this uses the same test
     * as isUserOnlyDrawBorder, that method is true exactly when this one builds the address.
     */
    public String getUserImageUrl() {
        return CommonUtils.isHttpUrl(headPhoto) ? headPhoto : CommonUtils.getScaleCircleAvatarUrl(bucket, headPhoto, 200);
    }

    public String getDecodeContent() {
        return CommonUtils.decode(content);
    }

    public String getDecodeRecommendContent() {
        return CommonUtils.decode(recommendContent);
    }

    public String getDecodeTopic() {
        return CommonUtils.decode(topic);
    }

    public String getDecodedIntroduction() {
        return CommonUtils.decode(introduction);
    }

    public String getGameIcon() {
        return CommonUtils.getNotePicUrl(icoBucket, icoUrl);
    }

    /**
     * The banner, topic and active getters all build the same address from bucket and imageUrl.
     * Each slot kind calls the getter with its own name.
     */
    public String getBannerImageUrl() {
        return CommonUtils.getNotePicUrl(bucket, imageUrl);
    }

    public String getTopicImageUrl() {
        return CommonUtils.getNotePicUrl(bucket, imageUrl);
    }

    public String getActiveImageUrl() {
        return CommonUtils.getNotePicUrl(bucket, imageUrl);
    }
}
