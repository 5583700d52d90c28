package com.valrono.prirenix.bean.user;

import com.valrono.prirenix.utlis.CommonUtils;

/**
 * A picture of the banner library; bannerUrl is the object name in bucket.
 */
public class Banner {
    private String bannerUrl;
    private String bucket;

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public String getImgUrl() {
        return CommonUtils.getNotePicUrl(bucket, bannerUrl);
    }
}
