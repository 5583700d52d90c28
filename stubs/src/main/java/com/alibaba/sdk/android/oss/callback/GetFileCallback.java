// Stand-in for the Alibaba OSS v1 SDK: progress and outcome of a download to a file.
package com.alibaba.sdk.android.oss.callback;

import com.alibaba.sdk.android.oss.model.OSSException;

public abstract class GetFileCallback {
    public abstract void onSuccess(String objectKey, String filePath);

    public abstract void onProgress(String objectKey, int byteCount, int totalSize);

    public abstract void onFailure(String objectKey, OSSException e);
}
