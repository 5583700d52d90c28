// Stand-in for the Alibaba OSS v1 SDK: options of a resumable transfer.
package com.alibaba.sdk.android.oss.model;

public class ResumableTaskOption {
    private int autoRetryTime;
    private String recordFileDirectory;

    /** 0 until set: the task keeps its own default. */
    public int getAutoRetryTime() {
        return autoRetryTime;
    }

    public String getRecordFileDirectory() {
        return recordFileDirectory;
    }

    public void setRecordFileDirectory(String recordFileDirectory) {
        this.recordFileDirectory = recordFileDirectory;
    }
}
