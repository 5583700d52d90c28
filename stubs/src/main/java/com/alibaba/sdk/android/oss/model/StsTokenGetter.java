// Stand-in for the Alibaba OSS v1 SDK: supplies the STS key each request is signed with.
package com.alibaba.sdk.android.oss.model;

public abstract class StsTokenGetter {
    public abstract OSSFederationToken getFederationToken();
}
