// Stand-in for the Alibaba OneSDK: the server environment it talks to.
package com.alibaba.sdk.android;

public enum Environment {
    ONLINE
}
