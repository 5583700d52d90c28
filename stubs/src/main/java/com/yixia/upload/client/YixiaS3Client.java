// Stand-in for the Yixia video upload SDK: grants upload tokens.
package com.yixia.upload.client;

import android.content.Context;
import android.text.TextUtils;

import com.yixia.upload.model.UploadAccess;

import java.security.MessageDigest;

/**
 * There is no token server here: the token is the MD5 of the app credentials, the user id and the
 * os, given when they are present.
 */
public class YixiaS3Client {
    /** Where uploads go: http://HOST/<name>. */
    public static final String HOST = "upload.video.example";

    private static String os;

    public static void setOs(String name) {
        os = name;
    }

    public static UploadAccess getUploadAccess(Context context, String userId, String weiboId, String nickName, int sex,
            String icon, String appId, String appSecret, String area) {
        UploadAccess access = new UploadAccess();
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSecret) || TextUtils.isEmpty(userId)) {
            access.status = 400;
            access.msg = "appId, appSecret and userId are required";
            return access;
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest((appId + ":" + appSecret + ":" + userId + ":" + os).getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            access.status = 200;
            access.msg = "ok";
            access.token = hex.toString();
        } catch (Exception e) {
            access.status = 500;
            access.msg = e.toString();
        }
        return access;
    }
}
