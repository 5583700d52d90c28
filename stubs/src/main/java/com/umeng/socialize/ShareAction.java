// Stand-in for the Umeng social SDK: builds and sends a share.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.HashSet;
import java.util.Set;

/**
 * No platform SDK is built in, so share() answers through the callback as an unavailable platform does:
 * onError. Only a test may have a platform complete its shares (setCompletes).
 */
public class ShareAction {
    private static final Set<SHARE_MEDIA> completing = new HashSet<>();
    private static String lastText;
    private static String lastTargetUrl;

    private SHARE_MEDIA platform;
    private String text;
    private String title;
    private String targetUrl;
    private UMImage media;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void share() {
        lastText = text;
        lastTargetUrl = targetUrl;
        final UMShareListener listener = callback;
        final SHARE_MEDIA target = platform;
        if (listener == null) {
            return;
        }
        UMShareAPI.MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (completing.contains(target)) {
                    listener.onResult(target);
                } else {
                    listener.onError(target, UMShareAPI.unavailable(target));
                }
            }
        });
    }

    /** Tests only: the text of the last share handed to a platform (Tencent Weibo's holds the link). */
    public static String lastText() {
        return lastText;
    }

    /** Tests only: the link of the last share handed to a platform. */
    public static String lastTargetUrl() {
        return lastTargetUrl;
    }

    /** Tests only: whether shares to the platform complete (the user posts them there) or answer as unavailable. */
    public static void setCompletes(SHARE_MEDIA platform, boolean completes) {
        if (completes) {
            completing.add(platform);
        } else {
            completing.remove(platform);
        }
    }
}
