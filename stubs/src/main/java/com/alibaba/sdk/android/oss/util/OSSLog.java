// Stand-in for the Alibaba OSS v1 SDK: its log switch and verbose log.
package com.alibaba.sdk.android.oss.util;

import android.util.Log;

public class OSSLog {
    private static final String TAG = "OSS";
    private static boolean enableLog;

    public static boolean isEnableLog() {
        return enableLog;
    }

    public static void logV(String message) {
        if (enableLog) {
            Log.v(TAG, message);
        }
    }
}
