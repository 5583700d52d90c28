/*
 * Models one note and can be passed in a Parcel. Server fields are stored as received, and derived
 * getters compute from them: getDecodedContent decodes the text, getStrTime formats time,
 * getImageUrl and getImgScaleUrlBaseWidth build picture addresses from bucket and attachmentUrl,
 * and isVideo and hasVideo read the tags. The Parcel constructor and writeToParcel cover all
 * twenty-one fields in one order that must stay the same on both sides.
 */
package com.valrono.prirenix.bean.note;

import android.os.Parcel;
import android.os.Parcelable;

import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.camera.DistanceUtil;

/**
 * A note: its text, first attachment, counters and state. content is stored encoded.
 */
public class NoteInfo implements Parcelable {
    /**
     * Compared with tag by isVideo and, as its decimal string, with each entry of hasTag by
     * hasVideo.
     */
    public static final int TAG_VIDEO = 1;

    private long noteId;
    private long userId;
    private long gameId;
    private long originNoteId;
    private String content;
    /**
     * Passed to CommonUtils.getTime by getStrTime; no unit conversion happens here.
     */
    private long time;
    private int state;
    private int likeCount;
    private int hateCount;
    private int commentCount;
    private int collectionCount;
    private String bucket;
    private String attachmentUrl;
    private int attachmentWidth;
    /**
     * Width and height feed the ratio in getImgScaleUrlBaseWidth; 0 or less in either leaves the
     * ratio at 1.
     */
    private int attachmentHeight;
    /**
     * A long, so sizes above the int range are kept.
     */
    private long attachmentOriginSize;
    private String videoUrl;
    // tag of the first attachment, TAG_VIDEO for a video
    private int tag;
    private int attachNumber;
    // comma-separated tags of all attachments
    private String hasTag;
    // position in a ranked list
    private int index;

    /**
     * Lets callers build an empty instance to fill through setters.
     */
    public NoteInfo() {
    }

    public long getNoteId() {
        return noteId;
    }

    public void setNoteId(long noteId) {
        this.noteId = noteId;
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

    public long getOriginNoteId() {
        return originNoteId;
    }

    public void setOriginNoteId(long originNoteId) {
        this.originNoteId = originNoteId;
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

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getHateCount() {
        return hateCount;
    }

    public void setHateCount(int hateCount) {
        this.hateCount = hateCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getCollectionCount() {
        return collectionCount;
    }

    public void setCollectionCount(int collectionCount) {
        this.collectionCount = collectionCount;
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

    public int getAttachmentWidth() {
        return attachmentWidth;
    }

    public void setAttachmentWidth(int attachmentWidth) {
        this.attachmentWidth = attachmentWidth;
    }

    public int getAttachmentHeight() {
        return attachmentHeight;
    }

    public void setAttachmentHeight(int attachmentHeight) {
        this.attachmentHeight = attachmentHeight;
    }

    public long getAttachmentOriginSize() {
        return attachmentOriginSize;
    }

    public void setAttachmentOriginSize(long attachmentOriginSize) {
        this.attachmentOriginSize = attachmentOriginSize;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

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

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * getIntIndex returns the raw int, while getIndex returns the same value as text, such as "3"
     * for 3.
     */
    public int getIntIndex() {
        return index;
    }

    public String getIndex() {
        return String.valueOf(index);
    }

    /**
     * Decodes the stored content on every call; setContent and getContent pass the encoded form
     * through unchanged.
     */
    public String getDecodedContent() {
        return CommonUtils.decode(content);
    }

    public String getStrTime() {
        return CommonUtils.getTime(time);
    }

    public String getImageUrl() {
        return CommonUtils.getNotePicUrl(bucket, attachmentUrl);
    }

    /**
     * Same as getImgScaleUrlBaseWidth(1), a single column as wide as the screen.
     */
    public String getImgScaleUrlBaseWidth() {
        return getImgScaleUrlBaseWidth(1);
    }

    /**
     * The picture scaled to one of calum columns across the screen; a picture narrower than the
     * column is not scaled up.
     */
    public String getImgScaleUrlBaseWidth(int calum) {
        // Starts at 1, a square, so a missing or zero size still gives a usable height below.
        float widthHeightRatio = 1.0f;
        if (attachmentHeight > 0 && attachmentWidth > 0) {
            // Height over width, so the scaled height is the column width times this; 800 wide by
            // 600 high gives 0.75.
            widthHeightRatio = ((float) attachmentHeight / (float) attachmentWidth);
        }
        // calum must be positive, since 0 throws ArithmeticException; a 1080 pixel screen with
        // calum 2 gives 540.
        int noteScaleWidth = DistanceUtil.getScreenWidth() / calum;
        // With 540 as the column, a picture 400 wide returns the unscaled address; an unknown
        // width of 0 also takes this path.
        if (attachmentWidth < noteScaleWidth) {
            return getImageUrl();
        }
        // For 800 by 600 at a 540 column, 540 times 0.75 gives 405; the cast drops any fraction.
        int noteScaleHeight = (int) (noteScaleWidth * widthHeightRatio);
        return CommonUtils.getScaleNotePicUrl(bucket, attachmentUrl, noteScaleWidth, noteScaleHeight, 0);
    }

    /**
     * Checks only the first attachment's tag; hasVideo looks at every attachment.
     */
    public boolean isVideo() {
        return tag == TAG_VIDEO;
    }

    /**
     * True when any attachment of the note is a video.
     */
    public boolean hasVideo() {
        // A null hasTag means no video; an empty string splits to one empty entry and also gives
        // false.
        if (hasTag != null) {
            // Entries are trimmed before comparing, so "0, 1" splits to "0" and " 1" and returns
            // true on the second.
            for (String s : hasTag.split(",")) {
                if (String.valueOf(TAG_VIDEO).equals(s.trim())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reads all twenty-one fields back in the order writeToParcel wrote them.
     */
    protected NoteInfo(Parcel in) {
        this.noteId = in.readLong();
        this.userId = in.readLong();
        this.gameId = in.readLong();
        this.originNoteId = in.readLong();
        this.content = in.readString();
        this.time = in.readLong();
        this.state = in.readInt();
        this.likeCount = in.readInt();
        this.hateCount = in.readInt();
        this.commentCount = in.readInt();
        this.collectionCount = in.readInt();
        this.bucket = in.readString();
        this.attachmentUrl = in.readString();
        this.attachmentWidth = in.readInt();
        this.attachmentHeight = in.readInt();
        this.attachmentOriginSize = in.readLong();
        this.videoUrl = in.readString();
        this.tag = in.readInt();
        this.attachNumber = in.readInt();
        this.hasTag = in.readString();
        this.index = in.readInt();
    }

    @Override
    public int describeContents() {
        // 0 because the Parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor.
        dest.writeLong(this.noteId);
        dest.writeLong(this.userId);
        dest.writeLong(this.gameId);
        dest.writeLong(this.originNoteId);
        dest.writeString(this.content);
        dest.writeLong(this.time);
        dest.writeInt(this.state);
        dest.writeInt(this.likeCount);
        dest.writeInt(this.hateCount);
        dest.writeInt(this.commentCount);
        dest.writeInt(this.collectionCount);
        dest.writeString(this.bucket);
        dest.writeString(this.attachmentUrl);
        dest.writeInt(this.attachmentWidth);
        dest.writeInt(this.attachmentHeight);
        dest.writeLong(this.attachmentOriginSize);
        dest.writeString(this.videoUrl);
        dest.writeInt(this.tag);
        dest.writeInt(this.attachNumber);
        dest.writeString(this.hasTag);
        dest.writeInt(this.index);
    }

    /**
     * Android reads this static field to rebuild notes and note arrays from a Parcel; its name
     * must stay CREATOR.
     */
    public static final Creator<NoteInfo> CREATOR = new Creator<NoteInfo>() {
        @Override
        public NoteInfo createFromParcel(Parcel source) {
            return new NoteInfo(source);
        }

        @Override
        public NoteInfo[] newArray(int size) {
            return new NoteInfo[size];
        }
    };
}
