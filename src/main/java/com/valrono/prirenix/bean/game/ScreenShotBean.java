/*
 * Describes one game screenshot by game id, storage bucket and screenshotUrl; unlike AdvertPicture
 * it has no method that builds a full URL from bucket and screenshotUrl.
 */
package com.valrono.prirenix.bean.game;

public class ScreenShotBean {

    private long gameId;
    private String bucket;
    private String screenshotUrl;

    public long getGameId() {
        return gameId;
    }

    public void setGameId(long gameId) {
        this.gameId = gameId;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public String getScreenshotUrl() {
        return screenshotUrl;
    }

    public void setScreenshotUrl(String screenshotUrl) {
        this.screenshotUrl = screenshotUrl;
    }
}
