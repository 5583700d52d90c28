/*
 * Models one game for the current user and can be passed in a Parcel. The follow state is read and
 * written as a boolean through isFollow and setIsFollow, and setGame copies another instance field
 * by field into this one. The Parcel constructor and writeToParcel must keep the same field order.
 * The checked flag is left out of the Parcel, so an instance rebuilt from one starts unchecked.
 */
package com.valrono.prirenix.bean.game;

import android.os.Parcel;
import android.os.Parcelable;

import com.valrono.prirenix.utlis.CommonUtils;

/**
 * A game (circle). follow is FOLLOWED or UNFOLLOW for the current user.
 */
public class Game implements Parcelable {
    public static final int UNFOLLOW = 0;
    public static final int FOLLOWED = 1;

    private long gameId;
    private String name;
    private String icoBucket;
    private String icoUrl;
    private String introduction;
    private int noteCount;
    private int followCount;
    /**
     * setFollow stores any int unchecked, and isFollow counts every value other than FOLLOWED as
     * not followed.
     */
    private int follow;
    // -1 when the game was removed
    private int state;
    private int score;
    /**
     * Set through setIsChecked; copied by setGame but not written to a Parcel.
     */
    private boolean checked;

    /**
     * Lets callers build an empty instance to fill through setters, besides the Parcel
     * constructor.
     */
    public Game() {
    }

    public long getGameId() {
        return gameId;
    }

    public void setGameId(long gameId) {
        this.gameId = gameId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcoBucket() {
        return icoBucket;
    }

    public void setIcoBucket(String icoBucket) {
        this.icoBucket = icoBucket;
    }

    public String getIcoUrl() {
        return icoUrl;
    }

    public void setIcoUrl(String icoUrl) {
        this.icoUrl = icoUrl;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public int getNoteCount() {
        return noteCount;
    }

    public void setNoteCount(int noteCount) {
        this.noteCount = noteCount;
    }

    public int getFollowCount() {
        return followCount;
    }

    public void setFollowCount(int followCount) {
        this.followCount = followCount;
    }

    public void setFollow(int follow) {
        this.follow = follow;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isFollow() {
        return follow == FOLLOWED;
    }

    /**
     * Maps the boolean onto the two constants, so after this call follow is always FOLLOWED or
     * UNFOLLOW.
     */
    public void setIsFollow(boolean isFollow) {
        this.follow = isFollow ? FOLLOWED : UNFOLLOW;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setIsChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Both getIcon and getImgUrl build the same address from icoBucket and icoUrl through
     * CommonUtils.getNotePicUrl.
     */
    public String getIcon() {
        return CommonUtils.getNotePicUrl(icoBucket, icoUrl);
    }

    public String getImgUrl() {
        return CommonUtils.getNotePicUrl(icoBucket, icoUrl);
    }

    /**
     * Copies every field of game into this one, so references already handed out see the new data.
     */
    public void setGame(Game game) {
        // game must not be null, or this first read throws NullPointerException; every field,
        // checked included, is copied.
        this.gameId = game.gameId;
        this.name = game.name;
        this.icoBucket = game.icoBucket;
        this.icoUrl = game.icoUrl;
        this.introduction = game.introduction;
        this.noteCount = game.noteCount;
        this.followCount = game.followCount;
        this.follow = game.follow;
        this.state = game.state;
        this.score = game.score;
        this.checked = game.checked;
    }

    /**
     * Reads the fields in the order writeToParcel wrote them; checked is not read, so it keeps its
     * default of false.
     */
    protected Game(Parcel in) {
        this.gameId = in.readLong();
        this.name = in.readString();
        this.icoBucket = in.readString();
        this.icoUrl = in.readString();
        this.introduction = in.readString();
        this.noteCount = in.readInt();
        this.followCount = in.readInt();
        this.follow = in.readInt();
        this.state = in.readInt();
        this.score = in.readInt();
    }

    @Override
    public int describeContents() {
        // 0 because the Parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor.
        dest.writeLong(this.gameId);
        dest.writeString(this.name);
        dest.writeString(this.icoBucket);
        dest.writeString(this.icoUrl);
        dest.writeString(this.introduction);
        dest.writeInt(this.noteCount);
        dest.writeInt(this.followCount);
        dest.writeInt(this.follow);
        dest.writeInt(this.state);
        dest.writeInt(this.score);
    }

    /**
     * Android uses this static field to rebuild Game objects and arrays from a Parcel; its name
     * must stay CREATOR.
     */
    public static final Creator<Game> CREATOR = new Creator<Game>() {
        @Override
        public Game createFromParcel(Parcel source) {
            return new Game(source);
        }

        @Override
        public Game[] newArray(int size) {
            return new Game[size];
        }
    };
}
