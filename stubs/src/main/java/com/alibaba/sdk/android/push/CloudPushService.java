// Stand-in for the Alibaba CloudPush SDK: registers the device.
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/** The device id is made once and kept in SharedPreferences, so it stays the same across starts. */
public class CloudPushService {
    private static final String PREFS = "cloud_push";
    private static final String KEY_DEVICE_ID = "deviceId";

    private String deviceId;

    public void register(Context context, final CommonCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        deviceId = id;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    /** Null before register. */
    public String getDeviceId() {
        return deviceId;
    }
}
