// Stand-in for the Alibaba OSS v1 SDK: the thread pool transfers run on.
package com.alibaba.sdk.android.oss.model;

import com.alibaba.sdk.android.oss.OSSServiceProvider;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SharedComponent {
    private static ExecutorService executor;

    /** Sized by the service's ClientConfiguration.setMaxConnections when first used. */
    public static synchronized ExecutorService getExecutorService() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(OSSServiceProvider.getService().getClientConfiguration().getMaxConnections());
        }
        return executor;
    }
}
