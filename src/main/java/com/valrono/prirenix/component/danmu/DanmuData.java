/*
 * Plain data holder for one danmu comment: id, avatar path, text, side, anchor point and like
 * flag. Setters fill it and IDanmuData exposes it read-only. Equality and hashing rest on the id
 * alone.
 */
package com.valrono.prirenix.component.danmu;

import java.util.Arrays;

/**
 * 评论实体类
 *
 */
public class DanmuData implements IDanmuData {

    /**
     * Values for direction; a new instance has direction 0, which is RIGHT.
     */
    public final static int RIGHT = 0;
    public final static int LEFT = 1;
    /**
     * 用户id
     */
    private long id;
    /**
     * 用户头像
     */
    private String photo;
    /**
     * 用户评论
     */
    private String comment;
    /**
     * 中心点在左侧
     */
    private int direction;
    /**
     * 中心点位置
     */
    private float[] position;

    /**
     * 是否喜欢
     */
    private boolean like;

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getPhoto() {
        // A missing photo is reported as an empty string, so this getter never returns null.
        return photo == null ? "" : photo;
    }

    @Override
    public String getCommet() {
        return comment;
    }

    @Override
    public int getDirection() {
        return direction;
    }

    @Override
    public float[] getPosition() {
        return position;
    }

    @Override
    public boolean getLike() {
        return like;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    /**
     * The array is stored as given, not copied.
     */
    public void setPosition(float[] position) {
        this.position = position;
    }

    public void setLike(boolean like) {
        this.like = like;
    }

    @Override
    public String toString() {
        return "DanmuData{" +
                "id=" + id +
                ", photo='" + photo + '\'' +
                ", comment='" + comment + '\'' +
                ", direction=" + direction +
                ", position=" + Arrays.toString(position) +
                ", like=" + like +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DanmuData danmuData = (DanmuData) o;

        // Only id is compared, so two comments with the same id but different text are equal;
        // DanmuCache.delete relies on this to find an entry by id.
        if (id != danmuData.id) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int: for id 0x100000002 the shift gives 1, the XOR gives
        // 0x100000003 and the cast keeps 3.
        return (int) (id ^ (id >>> 32));
    }
}
