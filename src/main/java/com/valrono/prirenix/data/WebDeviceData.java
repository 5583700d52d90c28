/*
 * Carries the device and app fields that a web page receives; every field is a String, and nothing
 * is filled in here, so any field the caller does not set stays null.
 */
package com.valrono.prirenix.data;

/**
 * The device part of WebUserData, sent to web pages as JSON.
 */
public class WebDeviceData {
    /**
     * The device identifier, held exactly as the caller sets it; this class neither reads nor
     * checks it.
     */
    private String deviceId;
    private String deviceType;
    private String manufacturer;
    private String model;
    private String osVersion;
    /**
     * The channel the app was packaged for, kept as a plain string.
     */
    private String channelId;
    private String appVersion;

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * The setters take any value, including null or empty, with no trimming or checks.
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }
}
