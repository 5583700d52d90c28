/*
 * Plain holder for one album's title, folder path and item list, filled either by the
 * three-argument constructor or by the setters, with no checks on any value.
 */
package com.valrono.prirenix.data;

import java.util.ArrayList;

/**
 * A folder of local pictures or videos. albumUri is the folder path.
 */
public class Album {
    private String title;
    private String albumUri;
    /**
     * Stored as given, not copied, so changes made through getPhotos show in the album; it stays
     * null until set.
     */
    private ArrayList<PhotoItem> photos;

    /**
     * Leaves every field null, for callers that fill the album through the setters.
     */
    public Album() {
    }

    public Album(String title, String albumUri, ArrayList<PhotoItem> photos) {
        this.title = title;
        this.albumUri = albumUri;
        this.photos = photos;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAlbumUri() {
        return albumUri;
    }

    public void setAlbumUri(String albumUri) {
        this.albumUri = albumUri;
    }

    public ArrayList<PhotoItem> getPhotos() {
        return photos;
    }

    public void setPhotos(ArrayList<PhotoItem> photos) {
        this.photos = photos;
    }
}
