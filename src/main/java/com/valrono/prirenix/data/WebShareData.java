/*
 * Holds a share request from a web page: the title, content, link and image to post, the object id
 * and the channel string. Only getType has logic, mapping the channel string onto a Umeng
 * SHARE_MEDIA platform; the other members are plain properties.
 */
package com.valrono.prirenix.data;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * A share asked for by a web page. shareType is a channel string such as "qq" or "weixin_pyq".
 */
public class WebShareData {
    private String shareType;
    private String title;
    private String content;
    private String url;
    private String imageUrl;
    private long objectId;

    public String getShareType() {
        return shareType;
    }

    public void setShareType(String shareType) {
        this.shareType = shareType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public long getObjectId() {
        return objectId;
    }

    public void setObjectId(long objectId) {
        this.objectId = objectId;
    }

    /**
     * The platform of shareType; QQ when it is null or unknown.
     */
    public SHARE_MEDIA getType() {
        // Starting from QQ means a null shareType, the literal "qq" and any unmatched string all
        // fall through every branch and keep this value.
        SHARE_MEDIA type = SHARE_MEDIA.QQ;
        // The constant is on the left, so a null shareType cannot throw. Matching is exact and
        // case-sensitive: "weixin_pyq" gives WEIXIN_CIRCLE, while "Weibo" falls through to QQ.
        if ("weibo".equals(shareType)) {
            type = SHARE_MEDIA.SINA;
        } else if ("weixin".equals(shareType)) {
            type = SHARE_MEDIA.WEIXIN;
        } else if ("weixin_pyq".equals(shareType)) {
            type = SHARE_MEDIA.WEIXIN_CIRCLE;
        } else if ("qq_zone".equals(shareType)) {
            type = SHARE_MEDIA.QZONE;
        } else if ("txweibo".equals(shareType)) {
            type = SHARE_MEDIA.TENCENT;
        }
        return type;
    }
}
