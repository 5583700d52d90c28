// Stand-in for the Yixia video upload SDK: its global settings; the user token signs each upload.
package com.yixia.upload;

import android.app.Application;

public class VUpload {
    private static volatile String userToken;

    public static void setUploadType(int type) {
    }

    public static void setUploadLogPath(String path) {
    }

    public static void setUploadTempPath(String path) {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void initialize(Application application, String key) {
    }

    public static void setUserToken(String token) {
        userToken = token;
    }

    public static String getUserToken() {
        return userToken;
    }
}
