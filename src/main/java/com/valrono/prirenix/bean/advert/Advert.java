/*
 * Holds one advert's code, stored attachment location, time window, duration and link, and builds
 * an image URL through OSSUtils. Identity rests only on advertCode: equals and hashCode ignore
 * every other field, so two adverts with the same code count as one in sets and maps.
 */
package com.valrono.prirenix.bean.advert;

import com.valrono.prirenix.oss.OSSUtils;

public class Advert {

    private String advertCode; //广告编码
    private String attachmentUrl;
    private String bucket;
    private long beginTime;
    private long endTime;
    private long duration;
    private String link;

    public String getAdvertCode() {
        return advertCode;
    }

    public void setAdvertCode(String advertCode) {
        this.advertCode = advertCode;
    }

    public String getAttachmentUrl() {
        return attachmentUrl;
    }

    public void setAttachmentUrl(String attachmentUrl) {
        this.attachmentUrl = attachmentUrl;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    /**
     * Builds the URL on each call from bucket and attachmentUrl via OSSUtils.getPicUrl; nothing is
     * cached, so changing either field changes the next result.
     */
    public String getImgUrl() {
        return OSSUtils.getPicUrl(bucket, attachmentUrl);
    }

    @Override
    public String toString() {
        return "Advert{" +
                "advertCode='" + advertCode + '\'' +
                ", attachmentUrl='" + attachmentUrl + '\'' +
                ", bucket='" + bucket + '\'' +
                ", beginTime=" + beginTime +
                ", endTime=" + endTime +
                ", duration=" + duration +
                ", link='" + link + '\'' +
                '}';
    }

    /**
     * Requires the exact same class, so a subclass instance never equals an Advert; two adverts
     * whose codes are both null compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Advert advert = (Advert) o;

        return advertCode != null ? advertCode.equals(advert.advertCode) : advert.advertCode == null;

    }

    /**
     * Kept consistent with equals: a null code hashes to 0, otherwise the code string's own hash
     * is used.
     */
    @Override
    public int hashCode() {
        return advertCode != null ? advertCode.hashCode() : 0;
    }
}
