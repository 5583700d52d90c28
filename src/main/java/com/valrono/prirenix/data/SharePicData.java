/*
 * Describes one picture share: the target platform as a string code, plus title, content, image
 * and link. getType maps the code to a SHARE_MEDIA constant. getUrl adds query parameters to the
 * stored link, and getExtParams builds mostly the same values as a map. Both read
 * CommonUtils.getServerTime when they are called, so two calls can carry different shareTime
 * values.
 */
package com.valrono.prirenix.data;

import android.net.Uri;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.utlis.CommonUtils;

import java.util.HashMap;
import java.util.Map;

public class SharePicData {

    private String shareType;
    private String title;
    private String content;
    private String imageUrl;
    private String url;
    private String activityCode;
    private String fightpicCode;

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

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * url must be set first, because it goes straight into Uri.parse. The result gains userId,
     * fightpicCode, shareTo and shareTime in that order, and activityCode only when it is
     * non-empty. For example, shareType "qq" with no activityCode ends in
     * "...&shareTo=qq&shareTime=..." and has no activityCode parameter.
     */
    public String getUrl() {
        Uri uri = Uri.parse(url);
        uri = uri.buildUpon()
                .appendQueryParameter("userId", String.valueOf(AccountManager.getInsatnce().getAccountInfo().getUserId()))
                .appendQueryParameter("fightpicCode", fightpicCode)
                .appendQueryParameter("shareTo", shareType)
                .appendQueryParameter("shareTime", CommonUtils.getServerTime())
                .build();
        if (!TextUtils.isEmpty(activityCode))
            uri = uri.buildUpon().appendQueryParameter("activityCode", activityCode).build();
        return uri.toString();
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getActivityCode() {
        return activityCode;
    }

    public void setActivityCode(String activityCode) {
        this.activityCode = activityCode;
    }

    public String getFightpicCode() {
        return fightpicCode;
    }

    public void setFightpicCode(String fightpicCode) {
        this.fightpicCode = fightpicCode;
    }

    /**
     * Matches the exact lowercase codes. Any other value, including null, falls back to QQ, the
     * same result as "qq". For example, "weixin_pyq" gives WEIXIN_CIRCLE and "WeiXin" gives QQ.
     */
    public SHARE_MEDIA getType() {
        SHARE_MEDIA msg = SHARE_MEDIA.QQ;
        if ("qq".equals(shareType)) {
            msg = SHARE_MEDIA.QQ;
        } else if ("weibo".equals(shareType)) {
            msg = SHARE_MEDIA.SINA;
        } else if ("weixin".equals(shareType)) {
            msg = SHARE_MEDIA.WEIXIN;
        } else if ("weixin_pyq".equals(shareType)) {
            msg = SHARE_MEDIA.WEIXIN_CIRCLE;
        } else if ("qq_zone".equals(shareType)) {
            msg = SHARE_MEDIA.QZONE;
        } else if ("txweibo".equals(shareType)) {
            msg = SHARE_MEDIA.TENCENT;
        }
        return msg;
    }

    /**
     * Uses the same keys as getUrl's query parameters, except that userId is absent here.
     * activityCode is omitted when it is empty.
     */
    public Map<String, Object> getExtParams() {
        Map<String, Object> param = new HashMap();
        param.put("fightpicCode", fightpicCode);
        if (!TextUtils.isEmpty(activityCode))
            param.put("activityCode", activityCode);
        param.put("shareTo", shareType);
        param.put("shareTime", CommonUtils.getServerTime());
        return param;
    }

}
