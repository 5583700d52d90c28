// Stand-in for the Alibaba OSS v1 SDK: told of each chunk of bytes that passes.
package com.alibaba.sdk.android.oss.callback;

public abstract class GenericProgressHandler {
    public abstract void onProgress(int byteDelta, int byteCurrent, int byteTotal);
}
