/*
 * Holds one ranked entry that mixes user fields (id, nickname, avatar, counts), note fields (note
 * id, attachment, content, likes) and game fields (game id, name, icon), all filled through
 * setters. The derived getters combine stored pieces instead of returning them. Image and avatar
 * URLs are built by CommonUtils from a bucket plus a path, and text fields go through
 * CommonUtils.decode on every call. Video status can be read in two separate ways, from the int
 * tag or from the comma-separated hasTag string, and nothing keeps the two in step.
 */
package com.valrono.prirenix.bean.rank;

import com.valrono.prirenix.utlis.CommonUtils;

public class RankInfo {

    /**
     * These tag codes are compared both against the int tag field (isVideo) and against each
     * parsed entry of hasTag (hasVideo).
     */
    public static final int TAG_IMG = 0;
    public static final int TAG_VIDEO = 1;

    private long userId;                //用户id
    private String nickName;            //用户昵称
    private String name;
    private String userBucket;          //头像bucket
    private String headPhoto;           //头像
    private String money;
    private String mood;                //心情
    private String vip;
    private int followCount;            //用户关注数
    private int funsCount;              //用户粉丝数
    private int noteCount;              //笔记数
    private int commentCount;           //评论数
    private int count;
    private int score;
    private int credit;
    private int attachNumber;

    public int getAttachNumber() {
        return attachNumber;
    }

    public void setAttachNumber(int attachNumber) {
        this.attachNumber = attachNumber;
    }

    public String getHasTag() {
        return hasTag;
    }

    public void setHasTag(String hasTag) {
        this.hasTag = hasTag;
    }

    // comma-separated list of tag values
    private String hasTag;

    /**
     * Splits hasTag on commas and returns true at the first entry that parses to TAG_VIDEO, so
     * "0,1" gives true and "0" gives false. Any exception ends the scan with false after the stack
     * trace is printed. This happens for a null hasTag or for an entry that is not a bare integer,
     * such as "x" or " 1". So "x,1" gives false, because parsing stops at "x".
     */
    public boolean hasVideo() {
        boolean flag = false;
        try {
            String[] tag = this.hasTag.split(",");
            for (String s : tag) {
                int tagInt = Integer.parseInt(s);
                if (tagInt == TAG_VIDEO) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    public void setNoteId(long noteId) {
        this.noteId = noteId;
    }

    public void setAttachmentUrl(String attachmentUrl) {
        this.attachmentUrl = attachmentUrl;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    /**
     * The game icon location, which getGameUrl reads.
     */
    private String icoBucket;
    private String icoUrl;


    public void setContent(String content) {
        this.content = content;
    }

    public void setGameId(long gameId) {
        this.gameId = gameId;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setHateCount(int hateCount) {
        this.hateCount = hateCount;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public void setHotVal(String hotVal) {
        this.hotVal = hotVal;
    }



    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setUserBucket(String userBucket) {
        this.userBucket = userBucket;
    }

    public void setHeadPhoto(String headPhoto) {
        this.headPhoto = headPhoto;
    }

    public long getNoteId() {
        return this.noteId;
    }

    public String getAttachmentUrl() {
        return this.attachmentUrl;
    }

    public String getBucket() {
        return this.bucket;
    }

    public String getContent() {
        return this.content;
    }

    public long getGameId() {
        return this.gameId;
    }

    public int getLikeCount() {
        return this.likeCount;
    }

    public int getHateCount() {
        return this.hateCount;
    }

    public String getGameName() {
        return this.gameName;
    }

    public String getHotVal() {
        return this.hotVal;
    }



    public long getUserId() {
        return this.userId;
    }

    public String getNickName() {
        return this.nickName;
    }

    public String getUserBucket() {
        return this.userBucket;
    }

    public String getHeadPhoto() {
        return this.headPhoto;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setMood(String mood) {
        this.mood = mood;
    }

    public void setFollowCount(int followCount) {
        this.followCount = followCount;
    }

    public void setFunsCount(int funsCount) {
        this.funsCount = funsCount;
    }

    public void setNoteCount(int noteCount) {
        this.noteCount = noteCount;
    }


    public void setCount(int count)

    {
        this.count = count;
    }

    public String getVip()

    {
        return this.vip;
    }

    public String getMoney()

    {
        return this.money;
    }

    public String getMood()

    {
        return this.mood;
    }

    public int getFollowCount()

    {
        return this.followCount;
    }

    public int getFunsCount()

    {
        return this.funsCount;
    }

    public int getNoteCount()

    {
        return this.noteCount;
    }

    public int getCount()

    {
        return this.count;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIcoBucket(String icoBucket) {
        this.icoBucket = icoBucket;
    }

    public void setIcoUrl(String icoUrl) {
        this.icoUrl = icoUrl;
    }

    public void setScore(int score) {
        this.score = score;
    }


    public String getName()

    {
        return this.name;
    }

    public int getCredit()

    {
        return this.credit;
    }

    public void setCredit(int credit)

    {
        this.credit = credit;
    }

    public String getIcoBucket()

    {
        return this.icoBucket;
    }

    public String getIcoUrl()

    {
        return this.icoUrl;
    }


    public int getScore()

    {
        return this.score;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    /**
     * Builds the note image URL from bucket and attachmentUrl through
     * CommonUtils.getScaleNotePicUrl with the fixed arguments 540, 540 and 0, and recomputes it on
     * every call.
     */
    public String getNoteUrl() {
        return CommonUtils.getScaleNotePicUrl(this.bucket, this.attachmentUrl, 540, 540, 0);
    }

    /**
     * Builds the author avatar URL from userBucket and headPhoto with the fixed argument 200.
     */
    public String getNoteUserUrl() {
        return CommonUtils.getScaleCircleAvatarUrl(this.userBucket, this.headPhoto, 200);
    }

    /**
     * True whenever CommonUtils.isHttpUrl rejects headPhoto, so the result depends only on
     * headPhoto and never on userBucket.
     */
    public boolean isUserOnlyDrawBorder() {
        return !CommonUtils.isHttpUrl(this.headPhoto);
    }

    /**
     * Decodes content through CommonUtils.decode on each call, while the stored field keeps the
     * undecoded form that getContent returns.
     */
    public String getDecodeContent() {
        return CommonUtils.decode(this.content);
    }

    /**
     * Works like getDecodeContent but for nickName; getNickName still returns the raw value.
     */
    public String getDecodeNickName() {
        return CommonUtils.decode(this.nickName);
    }

    /**
     * Note and game fields: bucket and attachmentUrl feed getNoteUrl, and bucket also feeds
     * getUserUrl.
     */
    private long noteId;
    private String attachmentUrl;
    private String bucket;
    private String content;
    private long gameId;
    private int likeCount;
    private int hateCount;
    private String gameName;
    private String hotVal;

    /**
     * A single tag code checked by isVideo, kept apart from the hasTag list that hasVideo uses.
     */
    private int tag;

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    private String videoUrl;

    /**
     * Pairs the note's bucket with headPhoto, whereas getNoteUserUrl pairs userBucket with
     * headPhoto; both pass the fixed argument 200.
     */
    public String getUserUrl() {
        return CommonUtils.getScaleCircleAvatarUrl(this.bucket, this.headPhoto, 200);
    }

    /**
     * Builds the game icon URL from icoBucket and icoUrl with CommonUtils.getNotePicUrl, without
     * the extra numeric arguments that getNoteUrl passes.
     */
    public String getGameUrl() {
        return CommonUtils.getNotePicUrl(this.icoBucket, this.icoUrl);
    }

    /**
     * True only when the int tag equals TAG_VIDEO; any other value, including the default 0
     * (TAG_IMG), gives false.
     */
    public boolean isVideo() {
        return this.tag == TAG_VIDEO;
    }


}
