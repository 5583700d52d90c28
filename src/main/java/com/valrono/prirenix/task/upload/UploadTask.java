/*
 * Describes one upload for the queues and uploaders: note text, visibility, game, local file path,
 * attachment size and kind, two positions and a share key. position orders tasks in
 * UploadManager.getAllUploadTask, while positionTag picks the PublishUploadHelper attachment slot
 * that ImageUploader fills. Equality uses only content and path, and the Parcelable code copies
 * the fields declared here in one fixed order.
 */
package com.valrono.prirenix.task.upload;

import android.os.Parcel;
import android.os.Parcelable;

import com.valrono.prirenix.task.Task;
import com.valrono.prirenix.utlis.CommonUtils;

import java.io.Serializable;

public class UploadTask extends Task implements Parcelable,Serializable {
    /**
     * Values for tag; ImageUploader sets 0 on the note it caches.
     */
    public static final int TAG_IMG = 0;
    public static final int TAG_VIDEO = 1;
    private String content;

    private int visible;

    private long gameId;

    private String path;
    private String videoUrl;
    private int position;//排序用的位置
    /**
     * Must be a valid index into PublishUploadHelper's attachment list when ImageUploader runs, or
     * the upload fails with "data format error!".
     */
    private int positionTag;//附件列表中的位置

    public int getPositionTag() {
        return positionTag;
    }

    public void setPositionTag(int positionTag) {
        this.positionTag = positionTag;
    }

    /**
     * When true, ImageUploader fires publish_at_friend before publish_note.
     */
    private boolean withAt;

    private int tag;//0图片,1视频

    /**
     * Copied into the attachment and, for the last task, into the cached note.
     */
    private int attachmentWidth;
    private int attachmentHeight;

    private String videoTitle;
    /**
     * Key that ImageUploader.share uses to fetch ShareData from ObjectConfig after the note is
     * posted.
     */
    private String shareDataKey;

    /**
     * Leaves every string null; content and path must be set before equals or hashCode is called,
     * since both dereference them.
     */
    public UploadTask() {
    }

    public UploadTask(String content, String path, int visible, long gameId) {
        this.content = content;
        this.path = path;
        this.visible = visible;
        this.gameId = gameId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getVisible() {
        return visible;
    }

    public void setVisible(int visible) {
        this.visible = visible;
    }

    public long getGameId() {
        return gameId;
    }

    public void setGameId(long gameId) {
        this.gameId = gameId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isWithAt() {
        return withAt;
    }

    public void setWithAt(boolean withAt) {
        this.withAt = withAt;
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

    /**
     * Encoded on every call; ImageUploader sends this form, not the raw content.
     */
    public String getEncodedContent() {
        return CommonUtils.encode(content);
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public String getShareDataKey() {
        return shareDataKey;
    }

    public void setShareDataKey(String shareDataKey) {
        this.shareDataKey = shareDataKey;
    }

    /**
     * Two tasks with the same content and path are equal even when game, visibility or position
     * differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UploadTask that = (UploadTask) o;

        if (!content.equals(that.content)) return false;
        if (!path.equals(that.path)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same two fields with multiplier 31, so equal tasks get equal hashes.
        int result = content.hashCode();
        result = 31 * result + path.hashCode();
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Read back in exactly this order by the Parcel constructor, so a new field must go in at the
     * same spot in both; fields held by Task are not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.content);
        dest.writeInt(this.visible);
        dest.writeLong(this.gameId);
        dest.writeString(this.path);
        dest.writeString(this.videoUrl);
        dest.writeInt(this.position);
        dest.writeInt(this.positionTag);
        // The boolean is written as byte 1 or 0 and read back as true for any nonzero value.
        dest.writeByte(this.withAt ? (byte) 1 : (byte) 0);
        dest.writeInt(this.tag);
        dest.writeInt(this.attachmentWidth);
        dest.writeInt(this.attachmentHeight);
        dest.writeString(this.videoTitle);
        dest.writeString(this.shareDataKey);
    }

    /**
     * Lets Android rebuild single tasks and arrays of tasks from a Parcel.
     */
    public static final Creator<UploadTask> CREATOR = new Creator<UploadTask>() {
        public UploadTask createFromParcel(Parcel source) {
            return new UploadTask(source);
        }

        public UploadTask[] newArray(int size) {
            return new UploadTask[size];
        }
    };

    /**
     * Must mirror writeToParcel field for field and type for type.
     */
    protected UploadTask(Parcel in) {
        this.content = in.readString();
        this.visible = in.readInt();
        this.gameId = in.readLong();
        this.path = in.readString();
        this.videoUrl = in.readString();
        this.position = in.readInt();
        this.positionTag = in.readInt();
        this.withAt = in.readByte() != 0;
        this.tag = in.readInt();
        this.attachmentWidth = in.readInt();
        this.attachmentHeight = in.readInt();
        this.videoTitle = in.readString();
        this.shareDataKey = in.readString();
    }
}
