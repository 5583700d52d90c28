/*
 * Holds one note with its location, author details, optional game, the viewer's like state, danmu
 * and collection flags and its attachments, and travels between Android components as a
 * Parcelable. Equality and hash use the note id inside noteInfo, so copies of one note match in
 * lists and sets.
 */
package com.valrono.prirenix.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.valrono.prirenix.bean.game.Game;
import com.valrono.prirenix.bean.note.NoteAttacheInfo;
import com.valrono.prirenix.bean.note.NoteAttaches;
import com.valrono.prirenix.bean.note.NoteGeoInfo;
import com.valrono.prirenix.bean.note.NoteInfo;
import com.valrono.prirenix.bean.user.UserExtInfo;

import java.util.ArrayList;
import java.util.List;

public class NoteData implements Parcelable {

    /**
     * note 互动状态
     */
    public static final int STATE_HATE = 0;
    public static final int STATE_LIKE = 1;
    /**
     * STATE_NORMAL is 3 here but 2 in CommentData, so the two state codes are not interchangeable.
     */
    public static final int STATE_NORMAL = 3;

    /**
     * 弹幕复选框 状态
     */
    public static final int DANMU_OPENED = 0;
    public static final int DANMU_CLOSED = 1;

    /**
     * 收藏状态
     */
    public static final int UNCLOOECTED = 0;
    public static final int COLLECTED = 1;

    private NoteInfo noteInfo;
    private NoteGeoInfo geoInfo;
    private UserExtInfo extInfo;
    private Game game;//所跟游戏有或无这个变量请各位注意


    /**
     * Int fields start at 0, so a fresh NoteData reads as STATE_HATE, DANMU_OPENED and UNCLOOECTED
     * until set.
     */
    private int state; // note 互动状态  Like/hate
    private int danmuOpen;//弹幕  Open/close
    private int collection; //收藏状态 collected/uncollected
    private long collectionId; //收藏ID 收藏了此贴才有，不是收藏时，值为nil
    private List<NoteAttacheInfo> noteAttaches;//note图像列表


    public NoteData() {
    }


    public Game getGame() {
        return game;
    }

    public void setGame(Game game) {
        this.game = game;
    }


    public NoteInfo getNoteInfo() {
        return noteInfo;
    }

    public void setNoteInfo(NoteInfo noteBean) {
        this.noteInfo = noteBean;
    }

    public NoteGeoInfo getGeoInfo() {
        return geoInfo;
    }

    public void setGeoInfo(NoteGeoInfo geoInfo) {
        this.geoInfo = geoInfo;
    }

    public UserExtInfo getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(UserExtInfo extInfo) {
        this.extInfo = extInfo;
    }

    public int getState() {
        return state;
    }

    public boolean isLike() {
        return state == STATE_LIKE;
    }

    public boolean isHate() {
        return state == STATE_HATE;
    }


    public void setState(int state) {
        this.state = state;
    }

    /**
     * True only for 0; any other value, not just DANMU_CLOSED, reads as closed.
     */
    public boolean getDanmuOpen() {
        return danmuOpen == DANMU_OPENED;
    }

    public void setDanmuOpen(int danmuOpen) {
        this.danmuOpen = danmuOpen;
    }

    public boolean isCollection() {
        return collection == COLLECTED;
    }

    public void setCollection(int collection) {
        this.collection = collection;
    }

    public int getCollection() {
        return collection;
    }

    public long getCollectionId() {
        return collectionId;
    }

    public void setCollectionId(long collectionId) {
        this.collectionId = collectionId;
    }

    public List<NoteAttacheInfo> getNoteAttaches() {
        return noteAttaches;
    }

    public void setNoteAttaches(List<NoteAttacheInfo> noteAttaches) {
        this.noteAttaches = noteAttaches;
    }


    /**
     * Appends a NoteAttacheInfo copy of each entry to the existing list instead of replacing it,
     * creating the list first if null; calling twice with the same input doubles the entries.
     */
    public void setNewNoteAttaches(List<NoteAttaches> newNoteAttaches) {

        if (noteAttaches == null) {
            noteAttaches = new ArrayList<>();
        }
        for (int i = 0; i < newNoteAttaches.size(); i++) {
            NoteAttacheInfo info = new NoteAttacheInfo();
            NoteAttaches infoTag = newNoteAttaches.get(i);
            info.setAttachmentHeight(infoTag.getAttachmentHeight());
            info.setAttachmentWidth(infoTag.getAttachmentWidth());
            info.setTag(infoTag.getTag());
            info.setAttachmentUrl(infoTag.getAttachmentUrl());
            info.setBucket(infoTag.getBucket());
            info.setAttachmentOriginSize(infoTag.getAttachmentOriginSize());
            info.setVideoUrl(infoTag.getVideoUrl());

            noteAttaches.add(info);
        }

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NoteData noteData = (NoteData) o;

        // Notes are equal when their ids match; a note without noteInfo equals only itself.
        return noteInfo != null ? noteInfo.getNoteId() == noteData.getNoteInfo().getNoteId() : o == null;

    }

    @Override
    public int hashCode() {
        // The id is cast to int before the multiply, e.g. id 5 hashes to 155.
        return (int) noteInfo.getNoteId() * 31;
    }

    // 判断是否是单图
    public boolean isSingleImage() {

        // True for zero or one attachment; false when the list is null or holds two or more.
        return (noteAttaches != null && noteAttaches.size() == 0) || (noteAttaches != null && noteAttaches.size() == 1);

    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor exactly: noteInfo, geoInfo, extInfo, game,
        // state, collection, collectionId, danmuOpen, noteAttaches.
        dest.writeParcelable(this.noteInfo, 0);
        dest.writeParcelable(this.geoInfo, 0);
        dest.writeParcelable(this.extInfo, 0);
        dest.writeParcelable(this.game, 0);
        dest.writeInt(this.state);
        dest.writeInt(this.collection);
        dest.writeLong(this.collectionId);
        dest.writeInt(this.danmuOpen);
        dest.writeList(this.noteAttaches);
    }

    protected NoteData(Parcel in) {
        // writeParcelable accepts null and readParcelable then returns null, so an absent game or
        // geoInfo comes back as null.
        this.noteInfo = in.readParcelable(NoteInfo.class.getClassLoader());
        this.geoInfo = in.readParcelable(NoteGeoInfo.class.getClassLoader());
        this.extInfo = in.readParcelable(UserExtInfo.class.getClassLoader());
        this.game = in.readParcelable(Game.class.getClassLoader());
        this.state = in.readInt();
        this.collection = in.readInt();
        this.collectionId = in.readLong();
        this.danmuOpen = in.readInt();
        // readArrayList rebuilds the attachments as an ArrayList using NoteAttacheInfo's class
        // loader.
        this.noteAttaches = in.readArrayList(NoteAttacheInfo.class.getClassLoader());
    }

    /**
     * Android calls CREATOR to rebuild NoteData from a Parcel and to allocate arrays of it.
     */
    public static final Creator<NoteData> CREATOR = new Creator<NoteData>() {
        @Override
        public NoteData createFromParcel(Parcel source) {
            return new NoteData(source);
        }

        @Override
        public NoteData[] newArray(int size) {
            return new NoteData[size];
        }
    };
}
