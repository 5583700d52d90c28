/*
 * Holds the data for one video from the media store: id, title, file path, size, duration and
 * rotation in degrees. Each field has a plain getter and setter with no checks.
 */
package com.valrono.prirenix.bean;

/**
 * A local video found in the media store.
 */
public class VideoBean {
    private int id;
    private String title;
    private String filePath;
    /**
     * No unit is fixed here for size or duration; they hold whatever the filling code copies in.
     * Every field starts at zero or null until it is set.
     */
    private long size;
    private int duration;
    private int degrees;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDegrees() {
        return degrees;
    }

    public void setDegrees(int degrees) {
        this.degrees = degrees;
    }
}
