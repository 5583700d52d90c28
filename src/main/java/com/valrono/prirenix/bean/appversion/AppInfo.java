/*
 * Carries the update offer from the server as four strings, set and read through plain accessors
 * with no checks or conversion.
 */
package com.valrono.prirenix.bean.appversion;

/**
 * The newest app version offered by the server; appVersion is empty when none is newer.
 */
public class AppInfo {
    private String appVersion;
    /**
     * Stored separately from appVersion; neither value is derived from the other here.
     */
    private String shortVersion;
    private String content;
    /**
     * Kept exactly as the server sent it; nothing in this class checks or rewrites it.
     */
    private String downloadLink;

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getShortVersion() {
        return shortVersion;
    }

    public void setShortVersion(String shortVersion) {
        this.shortVersion = shortVersion;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDownloadLink() {
        return downloadLink;
    }

    public void setDownloadLink(String downloadLink) {
        this.downloadLink = downloadLink;
    }
}
