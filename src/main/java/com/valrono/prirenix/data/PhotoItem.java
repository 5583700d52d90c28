/*
 * Holds one image entry with its uri, original url, date, selection and upload flags and an
 * optional camera-tile marker. Items sort with camera entries first, then by date from latest to
 * earliest, and two items are equal when their imageUri strings match, so hashed sets drop
 * duplicates by uri.
 */
package com.valrono.prirenix.data;

import android.os.Parcel;

import java.io.Serializable;

public class PhotoItem implements Serializable,Comparable<PhotoItem> {

    private String imageUri;

    private String originalUrl;

    private long date;

    private String dateStr;

    private boolean checked = false;

    private int albumNum;

    private boolean uploaded;

    private boolean isCamera;

    private int cameraIcon;

    private String  videoTitle = "-1";


    public PhotoItem(){

    }
    /**
     * Reads imageUri, date, isCamera (an int, 1 meaning true) and cameraIcon in that order; all
     * other fields, including originalUrl, keep their defaults.
     */
    public PhotoItem(Parcel in) {
        imageUri =in.readString();
        date = in.readLong();
        isCamera = in.readInt() == 1;
        cameraIcon = in.readInt();
    }

    public PhotoItem(String imageUri,long date,String originalurl) {
        this.imageUri = imageUri;
        this.originalUrl= originalurl;
        this.date = date;
        uploaded = false;

    }
    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    public void setOriginalUrl(String originalUrl) {
        this.originalUrl = originalUrl;
    }

    public int getAlbumNum() {
        return albumNum;
    }

    public void setAlbumNum(int albumNum) {
        this.albumNum = albumNum;
    }



    public boolean isUploaded() {
        return uploaded;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getImageUri() {
        return imageUri;
    }

    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }


    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getDateStr() {
        return dateStr;
    }

    public void setDateStr(String dateStr) {
        this.dateStr = dateStr;
    }

    @Override
    public int compareTo(PhotoItem another) {
        // Camera entries tie with each other and come before non-camera ones; a null argument
        // places this item after.
        int ret = 1;
        if(another == null){
            ret = 1;
        } else if (this.isCamera && another.isCamera ) {
            ret = 0;
        } else if (this.isCamera && !another.isCamera) {
            ret =  -1;
        } else if (!this.isCamera && another.isCamera) {
            ret =  1;
        }else {

            // Later dates sort first: the gap is divided by 1000 and truncated, e.g. this 2000 and
            // another 5000 give 3, so this sorts after; gaps under 1000 give 0 and count as equal.
            ret = (int) (( another.getDate() - this.date ) / 1000);
        }

        return ret;

    }

    public boolean isCamera() {
        return isCamera;
    }

    public void setIsCamera(boolean isCamera) {
        this.isCamera = isCamera;
    }

    public int getCameraIcon() {
        return cameraIcon;
    }

    public void setCameraIcon(int cameraIcon) {
        this.cameraIcon = cameraIcon;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PhotoItem photoItem = (PhotoItem) o;

        // Two items with null imageUri are equal to each other.
        return imageUri != null ? imageUri.equals(photoItem.imageUri) : photoItem.imageUri ==null;

    }

    @Override
    public int hashCode() {
        return imageUri != null ? imageUri.hashCode() : 0;
    }

    /**
     * Uses one url as both display and original and sets albumNum to 1.
     */
    public void setBucketImageContent(String imagesUrl) {
        this.setImageUri(imagesUrl);
        this.setOriginalUrl(imagesUrl);
        this.setAlbumNum(1);
    }
}
