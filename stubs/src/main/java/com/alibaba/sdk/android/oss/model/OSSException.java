// Stand-in for the Alibaba OSS v1 SDK: a failed request, or a local failure around one.
package com.alibaba.sdk.android.oss.model;

public class OSSException extends Exception {
    public OSSException(String message, Throwable cause) {
        super(message, cause);
    }
}
