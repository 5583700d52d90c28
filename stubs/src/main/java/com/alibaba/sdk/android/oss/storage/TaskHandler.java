// Stand-in for the Alibaba OSS v1 SDK: lets the caller stop a background transfer between chunks.
package com.alibaba.sdk.android.oss.storage;

public class TaskHandler {
    private volatile boolean cancelled;

    TaskHandler() {
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
