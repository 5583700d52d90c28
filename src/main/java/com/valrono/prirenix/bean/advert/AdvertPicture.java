/*
 * Describes one advert picture with its storage location, link, sort key and a local file path.
 * Pictures order by sort through compareTo, so a list of them can be sorted with Collections.sort.
 * getPicUrl chooses between a direct HTTP address and one built from the bucket.
 */
package com.valrono.prirenix.bean.advert;

import com.valrono.prirenix.utlis.CommonUtils;

public class AdvertPicture implements Comparable<AdvertPicture> {

    private long advertId;
    private String bucket;
    private String attachmentUrl;
    private String link;
    private int sort;
    private String filePath;

    public long getAdvertId() {
        return advertId;
    }

    public void setAdvertId(long advertId) {
        this.advertId = advertId;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public String getAttachmentUrl() {
        return attachmentUrl;
    }


    /**
     * 获取图片的URL
     */
    public String getPicUrl() {
        // An attachmentUrl that CommonUtils.isHttpUrl accepts is returned as is; any other value
        // is combined with bucket by CommonUtils.getAvatarUrl.
        return CommonUtils.isHttpUrl(attachmentUrl) ? attachmentUrl : CommonUtils.getAvatarUrl(bucket,
                attachmentUrl);
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setAttachmentUrl(String attachmentUrl) {
        this.attachmentUrl = attachmentUrl;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    @Override
    public String toString() {
        return "AdvertPicture{" +
                "advertId=" + advertId +
                ",bucket='" + bucket + '\'' +
                ",attachmentUrl='" + attachmentUrl + '\'' +
                ",link='" + link + '\'' +
                ",sort=" + sort +
                '}';
    }

    /**
     * Orders ascending by sort: sort 2 against sort 5 gives -3, so the picture with sort 2 comes
     * first; equal sorts give 0.
     */
    @Override
    public int compareTo(AdvertPicture another) {
        return sort - another.sort;
    }
}
