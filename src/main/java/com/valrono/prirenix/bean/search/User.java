/*
 * Holds one user hit of the search: id, nickName, headPhoto, and the fan and note counts. There
 * are no derived getters, so nickName and headPhoto reach callers exactly as stored, highlight
 * tags included.
 */
package com.valrono.prirenix.bean.search;

/**
 * A user found by the search; nickName may hold highlight tags.
 */
public class User {
    private long id;
    private String nickName;
    private String headPhoto;
    private int funsCount;
    private int noteCount;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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

    public int getFunsCount() {
        return funsCount;
    }

    public void setFunsCount(int funsCount) {
        this.funsCount = funsCount;
    }

    public int getNoteCount() {
        return noteCount;
    }

    public void setNoteCount(int noteCount) {
        this.noteCount = noteCount;
    }
}
