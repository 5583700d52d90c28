// Stand-in for the Alibaba OSS v1 SDK: how requests are signed.
package com.alibaba.sdk.android.oss.model;

public enum AuthenticationType {
    /** Signed with the temporary STS key of the global token getter. */
    FEDERATION_TOKEN
}
