/*
 * Wraps the share SDK so an activity can post a title, text, target link and optional image to one
 * platform, and builds signed share links for notes and topics. Each share method builds a fresh
 * ShareAction for the held activity. All but share and the listener-taking shareToQQWb route
 * results through one shared callback: it logs an event per platform, reports invite shares to
 * ShareController when the instance was built with SHARE_TYPE_INVENT, forwards to the registered
 * OnShareListener only for SHARE_TYPE_SHARE, and shows a toast. The host activity must pass
 * onActivityResult through authorizeCallBack. Static getShareUrl appends ids, source, a
 * server-adjusted time and a signature over them.
 */
package com.valrono.prirenix.share;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.valrono.prirenix.PrireNixApp;
import com.valrono.prirenix.R;
import com.valrono.prirenix.activity.AlertActivity;
import com.valrono.prirenix.appstate.Event.EventHandler;
import com.valrono.prirenix.controllor.ShareController;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.PreferenceUtils;
import com.valrono.prirenix.utlis.ToastUtils;
import com.valrono.prirenix.utlis.http.SignatureHelper;

import java.util.Map;

public class ShareUtils {
    /**
     * Context for every ShareAction, UMImage and install check made by this instance.
     */
    private Activity activity;
    private UMShareAPI shareAPI;
    /**
     * Fixed at construction; decides whether shared-callback results go to invite reporting or to
     * the OnShareListener.
     */
    private int shareType;
    public static final int SHARE_TYPE_SHARE = 0;
    public static final int SHARE_TYPE_INVENT = 1;

    private static final String DESCRIPTOR = "prirenix.share";

    public static final String NOTE_SHARE_URL = "http://www.share.example/app/note/index.html?noteId=";
    public static final String TOPIC_SHARE_URL = "http://www.share.example/app/topic/index.html?topicId=";
    public static final String QQ_PACKAGE_NAME = "com.tencent.mobileqq";
    public static final String SINA_PACKAGE_NAME = "com.sina.weibo";
    public static final String WEIXIN_PACKAGE_NAME = "com.tencent.mm";
    public static final String DEBUG_NOTE_SHARE_URL = "http://www.share.example/app-test/note/index.html?noteId=";
    public static final String DEBUG_TOPIC_SHARE_URL = "http://www.share.example/app-test/topic/index.html?topicId=";

    /**
     * Platform keys sent to getInviteOtherSns; QQWB and QZONE hold the same value as SINA, so
     * those three platforms report the same key.
     */
    public String QQ = "qq";
    private String WEIXIN = "weixin";
    private String SINA = "weibo";
    private String QQWB = "weibo";
    private String QZONE = "weibo";

    private OnShareListener onShareListener;
    /**
     * Shared callback used by the platform-specific share methods; the share method and the
     * listener-taking shareToQQWb bypass it.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            // Only SINA, WEIXIN, QQ, QZONE and TENCENT report invites; WEIXIN_CIRCLE logs an event
            // but never reports, and any other platform logs nothing yet still gets the success
            // toast.
            if (SHARE_MEDIA.SINA.equals(platform)) {
                handleEvent(EventHandler.LEVEL_POSSIBLE, "weibo_share");
                if (shareType == SHARE_TYPE_INVENT) {
                    ShareController.getInstance().getInviteOtherSns(SINA);
                }
            } else if (SHARE_MEDIA.WEIXIN_CIRCLE.equals(platform)) {
                handleEvent(EventHandler.LEVEL_POSSIBLE, "weixin_circle_share");
            } else if (SHARE_MEDIA.WEIXIN.equals(platform)) {
                handleEvent(EventHandler.LEVEL_POSSIBLE, "weixin_share");
                if (shareType == SHARE_TYPE_INVENT) {
                    ShareController.getInstance().getInviteOtherSns(WEIXIN);
                }
            } else if (SHARE_MEDIA.QQ.equals(platform)) {
                handleEvent(EventHandler.LEVEL_POSSIBLE, "qq_share");
                if (shareType == SHARE_TYPE_INVENT) {
                    ShareController.getInstance().getInviteOtherSns(QQ);
                }
            } else if (SHARE_MEDIA.QZONE.equals(platform)) {
                // QZONE and TENCENT log the same event code as QQ, so events cannot tell these
                // three platforms apart.
                handleEvent(EventHandler.LEVEL_POSSIBLE, "qq_share");
                if (shareType == SHARE_TYPE_INVENT) {
                    ShareController.getInstance().getInviteOtherSns(QZONE);
                }
            } else if (SHARE_MEDIA.TENCENT.equals(platform)) {
                handleEvent(EventHandler.LEVEL_POSSIBLE, "qq_share");
                if (shareType == SHARE_TYPE_INVENT) {
                    ShareController.getInstance().getInviteOtherSns(QQWB);
                }
            }
            // In invite mode the OnShareListener is never told of the result, while the success
            // toast below shows in both modes.
            if (shareType == SHARE_TYPE_SHARE && onShareListener != null) {
                onShareListener.onResult(platform);
            }
            ToastUtils.showSuccess(R.string.share_success);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            // The failure toast shows in both modes; forwarding follows the same share-mode and
            // null rule as onResult.
            ToastUtils.showFail(R.string.share_failed);
            if (shareType == SHARE_TYPE_SHARE && onShareListener != null) {
                onShareListener.onError(share_media, throwable);
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            ToastUtils.showFail(R.string.share_cancel);
            if (shareType == SHARE_TYPE_SHARE && onShareListener != null) {
                onShareListener.onCancel(share_media);
            }
        }
    };

    /**
     * Sets up the SDK handle for the activity and installs a ShareDialog as the SDK's global
     * dialog.
     */
    public ShareUtils(Activity activity, int shareType) {
        this.activity = activity;
        this.shareType = shareType;
        shareAPI = UMShareAPI.get(activity);
        ShareDialog dialog = new ShareDialog(activity, R.string.share_dialog_text);
        // Config.dialog is static, so the most recently constructed instance decides which dialog
        // is in effect for all of them.
        Config.dialog = dialog;
    }

    /**
     * Defaults to share mode, so results go to the OnShareListener and no invite is reported.
     */
    public ShareUtils(Activity activity) {
        this(activity, SHARE_TYPE_SHARE);
    }

    /**
     * 分享到QQ
     *
     * @param title
     * @param shareContent
     * @param url
     * @param img
     */
    public void shareToQQ(String title, String shareContent, String url, String img) {
        // A null or empty img sends title, text and link with no media; any other string is
        // wrapped as a UMImage and attached.
        if (TextUtils.isEmpty(img)) {
            new ShareAction(activity).setPlatform(SHARE_MEDIA.QQ)
                    .setCallback(shareListener).withTitle(title)
                    .withText(shareContent).withTargetUrl(url).share();
        } else {
            UMImage image = new UMImage(activity, img);
            new ShareAction(activity).setPlatform(SHARE_MEDIA.QQ)
                    .setCallback(shareListener).withTitle(title)
                    .withText(shareContent).withTargetUrl(url).withMedia(image).share();
        }
    }

    /**
     * 分享到QQ
     *
     * @param title
     * @param shareContent
     * @param url
     * @param img
     */
    public void shareToQQ(String title, String shareContent, String url, int img) {
        // The int overload takes a drawable resource id and always attaches an image.
        UMImage image = new UMImage(activity, img);
        new ShareAction(activity).setPlatform(SHARE_MEDIA.QQ)
                .setCallback(shareListener).withTitle(title)
                .withText(shareContent).withTargetUrl(url).withMedia(image).share();
    }

    /**
     * 分享到微信
     *
     * @param title
     * @param shareContent
     * @param url
     * @param img
     */
    public void shareToWeixin(String title, String shareContent, String url, String img) {
        if (TextUtils.isEmpty(img)) {
            new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN)
                    .setCallback(shareListener).withTitle(title)
                    .withText(shareContent).withTargetUrl(url).share();
        } else {
            UMImage image = new UMImage(activity, img);
            new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN)
                    .setCallback(shareListener).withTitle(title)
                    .withText(shareContent).withTargetUrl(url).withMedia(image).share();
        }
    }

    /**
     * 分享到微信
     *
     * @param title
     * @param shareContent
     * @param url
     * @param img
     */
    public void shareToWeixin(String title, String shareContent, String url, int img) {
        UMImage image = new UMImage(activity, img);
        new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN)
                .setCallback(shareListener).withTitle(title)
                .withText(shareContent).withTargetUrl(url).withMedia(image).share();
    }

    /**
     * 分享到微博
     *
     * @param title
     * @param shareContent
     * @param url
     * @param img
     */
    public void shareToWeibo(String title, String shareContent, String url, String img) {
        // The SINA share sets no title; only the text, link and optional image are sent.
        if (TextUtils.isEmpty(img)) {
            new ShareAction(activity).setPlatform(SHARE_MEDIA.SINA)
                    .setCallback(shareListener).withText(shareContent).withTargetUrl(url).share();
        } else {
            UMImage image = new UMImage(activity, img);
            new ShareAction(activity).setPlatform(SHARE_MEDIA.SINA)
                    .setCallback(shareListener).withText(shareContent).withTargetUrl(url).withMedia(image).share();
        }
    }

    /**
     * 分享到微博
     *
     * @param title
     * @param shareContent
     * @param url
     * @param img
     */
    public void shareToWeibo(String title, String shareContent, String url, int img) {
        UMImage image = new UMImage(activity, img);
        new ShareAction(activity).setPlatform(SHARE_MEDIA.SINA)
                .setCallback(shareListener).withText(shareContent).withMedia(image).withTargetUrl(url).share();
    }

    /**
     * 分享到朋友圈
     *
     * @param title
     * @param shareContent
     * @param url
     * @param img
     */
    public void shareToFriendsCircle(String title, String shareContent, String url, String img) {
        if (TextUtils.isEmpty(img)) {
            new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                    .setCallback(shareListener).withTitle(title)
                    .withText(shareContent).withTargetUrl(url).share();
        } else {
            UMImage image = new UMImage(activity, img);
            new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                    .setCallback(shareListener).withTitle(title)
                    .withText(shareContent).withTargetUrl(url).withMedia(image).share();
        }
    }

    /**
     * 分享到朋友圈
     *
     * @param title
     * @param shareContent
     * @param url
     * @param img
     */
    public void shareToFriendsCircle(String title, String shareContent, String url, int img) {
        UMImage image = new UMImage(activity, img);
        new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                .setCallback(shareListener).withTitle(title)
                .withText(shareContent).withTargetUrl(url).withMedia(image).share();
    }

    /**
     * 分享
     *
     * @param title
     * @param shareContent
     * @param url
     * @param img
     */
    public void share(String title, String shareContent, String url, String img, SHARE_MEDIA shareMedia, UMShareListener listener) {
        // The caller's listener replaces the shared one, so no event logging, invite reporting,
        // toast or OnShareListener call happens here.
        if (TextUtils.isEmpty(img)) {
            new ShareAction(activity).setPlatform(shareMedia).setCallback(listener).withTitle(title)
                    .withText(shareContent).withTargetUrl(url).share();
        } else {
            UMImage image = new UMImage(activity, img);
            new ShareAction(activity).setPlatform(shareMedia).setCallback(listener).withTitle(title)
                    .withText(shareContent).withTargetUrl(url).withMedia(image).share();
        }
    }

    /**
     * 分享到腾讯微博
     *
     * @param title
     * @param shareContent
     * @param url
     * @param img
     */
    public void shareToQQWb(String title, String shareContent, String url, String img) {
        // TENCENT gets no title or target link; the link is joined straight onto the text with no
        // separator, so text "Look " and link L give "Look L".
        if (TextUtils.isEmpty(img)) {
            new ShareAction(activity).setPlatform(SHARE_MEDIA.TENCENT)
                    .setCallback(shareListener).withText(shareContent + url)
                    .share();
        } else {
            UMImage umImage = new UMImage(activity, img);
            new ShareAction(activity).setPlatform(SHARE_MEDIA.TENCENT)
                    .setCallback(shareListener).withText(shareContent + url)
                    .withMedia(umImage).share();
        }
    }

    /**
     * 分享到腾讯微博
     *
     * @param title
     * @param shareContent
     * @param url
     * @param img
     */
    public void shareToQQWb(final String title, final String shareContent, final String url, final String img, final UMShareListener listener) {
        // Authorizes TENCENT first and shares only in onComplete; auth errors and cancels go
        // straight to the caller's listener, and the later share reports to that listener too, so
        // the shared callback never runs.
        final UMImage umImage = new UMImage(activity, img);
        shareAPI.doOauthVerify(activity, SHARE_MEDIA.TENCENT, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                shareToWb(title, shareContent, url, umImage, listener);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                listener.onError(share_media, throwable);
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                listener.onCancel(share_media);
            }
        });
    }

    /**
     * Share step for the int-image shareToQQWb; results go to the shared callback, and the text is
     * content plus link as in the String variant.
     */
    private void shareToWb(String title, String shareContent, String url, UMImage image) {
        new ShareAction(activity).setPlatform(SHARE_MEDIA.TENCENT)
                .setCallback(shareListener).withText(shareContent + url)
                .withMedia(image).share();
    }

    /**
     * 分享到腾讯微博
     *
     * @param title
     * @param shareContent
     * @param url
     * @param image
     * @param listener
     */
    private void shareToWb(String title, String shareContent, String url, UMImage image, UMShareListener listener) {
        // Same share as above, but results go to the supplied listener.
        new ShareAction(activity).setPlatform(SHARE_MEDIA.TENCENT)
                .setCallback(listener).withText(shareContent + url)
                .withMedia(image).share();
    }

    /**
     * 分享到腾讯微博
     *
     * @param title
     * @param shareContent
     * @param url
     * @param img
     */
    public void shareToQQWb(final String title, final String shareContent, final String url, final int img) {
        // Auth failure or cancel here only shows a plain toast and never reaches the
        // OnShareListener; a completed auth shares through the shared callback.
        final UMImage umImage = new UMImage(activity, img);
        shareAPI.doOauthVerify(activity, SHARE_MEDIA.TENCENT, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                shareToWb(title, shareContent, url, umImage);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                Toast.makeText(activity, R.string.share_failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                Toast.makeText(activity, R.string.share_cancel, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 分享到QQ空间
     *
     * @param title
     * @param shareContent
     * @param url
     * @param img
     */
    public void shareToQzone(String title, String shareContent, String url, String img) {
        if (TextUtils.isEmpty(img)) {
            new ShareAction(activity).setPlatform(SHARE_MEDIA.QZONE)
                    .setCallback(shareListener).withTitle(title)
                    .withText(shareContent).withTargetUrl(url).share();
        } else {
            UMImage image = new UMImage(activity, img);
            new ShareAction(activity).setPlatform(SHARE_MEDIA.QZONE)
                    .setCallback(shareListener).withTitle(title)
                    .withText(shareContent).withTargetUrl(url).withMedia(image).share();
        }
    }

    /**
     * Resource-id overload for QZONE; always attaches the image.
     */
    public void shareToQzone(String title, String shareContent, String url, int img) {
        UMImage image = new UMImage(activity, img);
        new ShareAction(activity).setPlatform(SHARE_MEDIA.QZONE)
                .setCallback(shareListener).withTitle(title)
                .withText(shareContent).withTargetUrl(url).withMedia(image).share();
    }

    // 事件处理
    private void handleEvent(int eventLevel, String eventCode) {
        // Passes the platform event to the app-wide EventHandler with the given level.
        EventHandler.instance.handleEvent(eventLevel, eventCode);
    }

    /**
     * Hands the activity result to the SDK, which is how results from screens it opened, such as
     * the doOauthVerify authorization, get back to it.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, data);
    }


    /**
     * A type other than the note or topic type leaves the prefix empty, so the result begins with
     * the bare object id.
     */
    public static String getShareUrl(int type, String from, long objectId, long userId) {
        String preUrl = "";
        switch (type) {
            case AlertActivity.NOTE_SHARE_TYPE://笔记
                preUrl = NOTE_SHARE_URL;
                break;
            case AlertActivity.TOPIC_SHARE_TYPE://话题
                preUrl = TOPIC_SHARE_URL;
                break;
        }
        // For note type, from "app", objectId 12 and userId 34 the result is the note prefix
        // followed by "12&userId=34&type=" plus the type, "&from=app&time=" plus 14 digits, then
        // "&signature=" plus the signature.
        return buildUrl(preUrl, type, from, objectId, userId);
    }

    /**
     * Only the production note prefix is exposed; the DEBUG prefixes are not used by any code
     * shown here.
     */
    public static String getBaseNoteShareUrl() {
        return NOTE_SHARE_URL;
    }

    /**
     * The object id is appended right after the prefix because the prefix already ends with its id
     * parameter name.
     */
    private static String buildUrl(String preUrl, int type, String from, long objectId, long userId) {
        // The time is computed once and used in both the query and the signature, so the two
        // always carry the same value.
        String time = getTime();
        StringBuilder sb = new StringBuilder(preUrl);
        sb.append(objectId).append("&").append("userId=").append(userId);
        sb.append("&").append("type=").append(type);
        sb.append("&").append("from=").append(from);
        sb.append("&").append("time=").append(time);
        // The signature is built over the same values as the query, so the receiving side can
        // rebuild and compare it.
        sb.append("&").append("signature=").append(getSign(userId, type, objectId, from, time));

        return sb.toString();
    }

    /**
     * The signed string orders the fields userId, type, objectId, from, time with objectId named,
     * unlike the query, so whoever checks it must rebuild this exact order.
     */
    private static String getSign(long userId, int type, long objectId, String from, String time) {
        String key = "&";
        return SignatureHelper.getSignUrl("userId=" + userId +
                "&" + "type=" + type +
                "&" + "objectId=" + objectId +
                "&" + "from=" + from +
                "&" + "time=" + time, key);
    }

    // 按本地与服务器时间差换算出的当前服务器时间
    private static String getTime() {
        // The stored server time and the local clock reading saved with it together give the clock
        // offset.
        long serverTime = PreferenceUtils.getTimestamp(PrireNixApp.INSATNCE);
        long localTime = PreferenceUtils.getLocalTimestamp(PrireNixApp.INSATNCE);
        // Local elapsed time since that reading is added to the stored server time: stored server
        // 1,000,000 ms, stored local 400,000 ms, now 460,000 ms gives 60,000 + 1,000,000 =
        // 1,060,000 ms.
        long timeDiff = System.currentTimeMillis() - localTime;
        // The adjusted milliseconds are formatted as year to second with no separators, 14
        // characters.
        String time = CommonUtils.millisToStrDate(timeDiff + serverTime, "yyyyMMddHHmmss");
        return time;
    }

    /**
     * Receives share results only from the shared callback and only when the instance is in share
     * mode.
     */
    public interface OnShareListener {
        void onResult(SHARE_MEDIA platform);

        void onError(SHARE_MEDIA share_media, Throwable throwable);

        void onCancel(SHARE_MEDIA share_media);
    }

    /**
     * Replaces any earlier listener; passing null stops forwarding, since the callback checks for
     * null.
     */
    public void setOnShareListener(OnShareListener onShareListener) {
        this.onShareListener = onShareListener;
    }

    /**
     * 是否安装新浪微博
     *
     * @return
     */
    public boolean isInstalledSina() {
        // Checks whether the package held in SINA_PACKAGE_NAME is installed, using the held
        // activity.
        return CommonUtils.isInstalled(activity, SINA_PACKAGE_NAME);
    }

    /**
     * 是否安装QQ
     *
     * @return
     */
    public boolean isInstalledQQ() {
        // The QQ client check also gates the qq_zone and txweibo keys in canShare.
        return CommonUtils.isInstalled(activity, QQ_PACKAGE_NAME);
    }

    /**
     * 是否安装微信
     *
     * @return
     */
    public boolean isInstalledWeiXin() {
        // The weixin check also gates the weixin_pyq key in canShare.
        return CommonUtils.isInstalled(activity, WEIXIN_PACKAGE_NAME);
    }

    /**
     * 是否能够分享
     *
     * @param type
     * @return
     */
    public boolean canShare(String type) {
        // Starts true, so an unknown or null type returns true with no install check.
        boolean canShare = true;
        // Each key maps to one client: "qq", "qq_zone" and "txweibo" need QQ, "weibo" needs Sina
        // Weibo, and "weixin" and "weixin_pyq" need WeChat. A missing client shows its toast and
        // returns false.
        if ("qq".equals(type)) {//qq
            boolean isInstallQQ = isInstalledQQ();
            if (!isInstallQQ) {
                ToastUtils.showBucketSuccess(R.string.qq_toast_text);
                canShare = false;
            }
        } else if ("weibo".equals(type)) {//新浪微博
            boolean isInstallSina = isInstalledSina();
            if (!isInstallSina) {
                ToastUtils.showBucketSuccess(R.string.sina_toast_text);
                canShare = false;
            }
        } else if ("weixin".equals(type)) {//微信
            boolean isInstallWeinXin = isInstalledWeiXin();
            if (!isInstallWeinXin) {
                ToastUtils.showBucketSuccess(R.string.weixin_toast_text);
                canShare = false;
            }
        } else if ("weixin_pyq".equals(type)) {//微信朋友圈
            boolean isInstallWeinXin = isInstalledWeiXin();
            if (!isInstallWeinXin) {
                ToastUtils.showBucketSuccess(R.string.weixin_toast_text);
                canShare = false;
            }
        } else if ("qq_zone".equals(type)) {//空间
            boolean isInstallQQ = isInstalledQQ();
            if (!isInstallQQ) {
                ToastUtils.showBucketSuccess(R.string.qq_toast_text);
                canShare = false;
            }
        } else if ("txweibo".equals(type)) {//腾讯微博
            boolean isInstallQQ = isInstalledQQ();
            if (!isInstallQQ) {
                ToastUtils.showBucketSuccess(R.string.qq_toast_text);
                canShare = false;
            }
        }
        return canShare;
    }
}
