/*
 * Holds one note attachment (image or video) with its pixel size, original size, storage bucket
 * and path, ids and order, and moves it between Android components by Parcel. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them, and CREATOR routes
 * Parcelable loading through that constructor. getImgScaleUrlBaseWidth chooses between the full
 * image URL from getImageUrl and a resized one built from bucket and attachmentUrl, sized to one
 * column of the screen width. A local select flag is kept alongside the other fields but is not
 * parceled.
 */
package com.valrono.prirenix.bean.note;

import android.os.Parcel;
import android.os.Parcelable;

import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.camera.DistanceUtil;

public class NoteAttacheInfo implements Parcelable {
    /**
     * 是否选择 本地
     */
    private boolean select;

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    @Override
    public String toString() {
        return "NoteAttacheInfo{" +
                "attachmentWidth=" + attachmentWidth +
                ", attachmentHeight=" + attachmentHeight +
                ", attachmentOriginSize='" + attachmentOriginSize + '\'' +
                ", attachmentUrl='" + attachmentUrl + '\'' +
                ", bucket='" + bucket + '\'' +
                ", id=" + id +
                ", noteId=" + noteId +
                ", sort=" + sort +
                ", tag=" + tag +
                ", videoUrl='" + videoUrl + '\'' +
                '}';
    }

    private int attachmentHeight;
    private long attachmentOriginSize;

    public NoteAttacheInfo(){}

    /**
     * Reads in the same order as writeToParcel (width, height, size, url, bucket, id, noteId,
     * sort, tag, videoUrl); reordering either side would shift values into the wrong fields.
     */
    public NoteAttacheInfo(Parcel in) {
        attachmentWidth = in.readInt();
        attachmentHeight = in.readInt();
        attachmentOriginSize = in.readLong();
        attachmentUrl = in.readString();
        bucket = in.readString();
        id = in.readLong();
        noteId = in.readLong();
        sort = in.readInt();
        tag = in.readInt();
        videoUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(attachmentWidth);
        dest.writeInt(attachmentHeight);
        dest.writeLong(attachmentOriginSize);
        dest.writeString(attachmentUrl);
        dest.writeString(bucket);
        dest.writeLong(id);
        dest.writeLong(noteId);
        dest.writeInt(sort);
        dest.writeInt(tag);
        dest.writeString(videoUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NoteAttacheInfo> CREATOR = new Creator<NoteAttacheInfo>() {
        @Override
        public NoteAttacheInfo createFromParcel(Parcel in) {
            return new NoteAttacheInfo(in);
        }

        @Override
        public NoteAttacheInfo[] newArray(int size) {
            return new NoteAttacheInfo[size];
        }
    };

    public static Creator<NoteAttacheInfo> getCREATOR() {
        return CREATOR;
    }

    public int getAttachmentWidth() {
        return attachmentWidth;
    }

    public void setAttachmentWidth(int attachmentWidth) {
        this.attachmentWidth = attachmentWidth;
    }

    private int attachmentWidth;

    public int getAttachmentHeight() {
        return attachmentHeight;
    }

    public void setAttachmentHeight(int attachmentHeight) {
        this.attachmentHeight = attachmentHeight;
    }

    public long getAttachmentOriginSize() {
        return  attachmentOriginSize;
    }

    /**
     * Takes a boxed Long that is unboxed into the primitive field, so passing null throws
     * NullPointerException.
     */
    public void setAttachmentOriginSize(Long attachmentOriginSize) {
        this.attachmentOriginSize = attachmentOriginSize;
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

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getNoteId() {
        return noteId;
    }

    public void setNoteId(long noteId) {
        this.noteId = noteId;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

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

    private String attachmentUrl;
    private String bucket;
    private long id;
    private long noteId;
    private int sort;
    private int tag;
    private String videoUrl;

    /**
     * Splits the screen width into calum equal columns and, when the image is at least that wide,
     * asks for a copy scaled to the column width with its height kept in proportion; calum must be
     * non-zero, because integer division by zero throws. Example: a screen width of 1080 with
     * calum 2 gives a width of 540; a 1000x1500 image has a ratio of 1.5, so the scaled URL is
     * requested at 540x810, while a 400-wide image is narrower than 540 and its full URL is
     * returned.
     */
    public String getImgScaleUrlBaseWidth(int calum){
        float widthHeightRatio = 1.0f;
        // Without a known width and height the ratio stays 1, so the requested size is square.
        if (attachmentHeight > 0 && attachmentWidth > 0){
            widthHeightRatio = ((float) attachmentHeight / (float)attachmentWidth);
        }

        int noteScaleWidth = DistanceUtil.getScreenWidth() / calum;
        String scalePicUrl;
        if (attachmentWidth < noteScaleWidth){
            scalePicUrl = getImageUrl();
        }else {
            int noteScaleHeight = (int) (noteScaleWidth * widthHeightRatio);
            scalePicUrl = CommonUtils.getScaleNotePicUrl(bucket,attachmentUrl,noteScaleWidth,noteScaleHeight,0);
        }
        return scalePicUrl;
    }

    public String getImageUrl(){
        return CommonUtils.getNotePicUrl(bucket, attachmentUrl);
    }

    public boolean isVideo(){

        // Only tag value 1 marks a video; any other tag counts as an image.
        return tag == 1;
    }
}
