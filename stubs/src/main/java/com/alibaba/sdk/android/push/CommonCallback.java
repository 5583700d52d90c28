// Stand-in for the Alibaba CloudPush SDK: result of a push call.
package com.alibaba.sdk.android.push;

public interface CommonCallback {
    void onSuccess();

    void onFailed(String errorCode, String errorMessage);
}
