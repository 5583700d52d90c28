/*
 * Holds where a note was posted, a place id, name and type plus longitude and latitude, and can be
 * passed in a Parcel. The Parcel constructor and writeToParcel handle all six fields in one fixed
 * order, so a field added to one must be added at the same place in the other.
 */
package com.valrono.prirenix.bean.note;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where a note was posted.
 */
public class NoteGeoInfo implements Parcelable {
    private long noteId;
    private long poiId;
    private String poiName;
    private int poiType;
    /**
     * Coordinates are floats, so only about seven significant digits survive; a longitude like
     * 116.397128 keeps about four decimal places.
     */
    private float longitude;
    private float latitude;

    /**
     * Lets callers build an empty instance and fill it through setters.
     */
    public NoteGeoInfo() {
    }

    public long getNoteId() {
        return noteId;
    }

    public void setNoteId(long noteId) {
        this.noteId = noteId;
    }

    public long getPoiId() {
        return poiId;
    }

    public void setPoiId(long poiId) {
        this.poiId = poiId;
    }

    public String getPoiName() {
        return poiName;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public int getPoiType() {
        return poiType;
    }

    public void setPoiType(int poiType) {
        this.poiType = poiType;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    protected NoteGeoInfo(Parcel in) {
        this.noteId = in.readLong();
        this.poiId = in.readLong();
        this.poiName = in.readString();
        this.poiType = in.readInt();
        this.longitude = in.readFloat();
        this.latitude = in.readFloat();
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
        dest.writeLong(this.poiId);
        dest.writeString(this.poiName);
        dest.writeInt(this.poiType);
        dest.writeFloat(this.longitude);
        dest.writeFloat(this.latitude);
    }

    /**
     * Android reads this static field to rebuild objects and arrays from a Parcel; its name must
     * stay CREATOR.
     */
    public static final Creator<NoteGeoInfo> CREATOR = new Creator<NoteGeoInfo>() {
        @Override
        public NoteGeoInfo createFromParcel(Parcel source) {
            return new NoteGeoInfo(source);
        }

        @Override
        public NoteGeoInfo[] newArray(int size) {
            return new NoteGeoInfo[size];
        }
    };
}
