// Stand-in for the Alibaba OSS v1 SDK: the access given to new objects.
package com.alibaba.sdk.android.oss.model;

public enum AccessControlList {
    PUBLIC_READ;

    /** The value of the x-oss-object-acl header, e.g. "public-read". */
    public String headerValue() {
        return name().toLowerCase().replace('_', '-');
    }
}
