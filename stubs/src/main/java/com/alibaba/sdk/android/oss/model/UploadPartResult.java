// Stand-in for the Alibaba OSS v1 SDK: one finished part of a multipart upload.
package com.alibaba.sdk.android.oss.model;

public class UploadPartResult {
    private final int partNumber;
    private final String eTag;

    public UploadPartResult(int partNumber, String eTag) {
        this.partNumber = partNumber;
        this.eTag = eTag;
    }

    public int getPartNumber() {
        return partNumber;
    }

    public String getETag() {
        return eTag;
    }
}
