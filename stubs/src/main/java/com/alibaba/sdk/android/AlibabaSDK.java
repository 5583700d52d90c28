// Stand-in for the Alibaba OneSDK: starts up and hands out its services (here the push service).
package com.alibaba.sdk.android;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.push.CloudPushService;

import java.util.HashMap;
import java.util.Map;

public class AlibabaSDK {
    private static Environment environment = Environment.ONLINE;
    private static final Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();

    public static void setEnvironment(Environment env) {
        environment = env;
    }

    /** Registers the services, then reports success on the main thread. */
    public static void asyncInit(Application application, final InitResultCallback callback) {
        synchronized (services) {
            if (!services.containsKey(CloudPushService.class)) {
                services.put(CloudPushService.class, new CloudPushService());
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    /** Null until asyncInit has run. */
    public static <T> T getService(Class<T> type) {
        synchronized (services) {
            return type.cast(services.get(type));
        }
    }
}
