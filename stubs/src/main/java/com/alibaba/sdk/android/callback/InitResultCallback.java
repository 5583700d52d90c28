// Stand-in for the Alibaba OneSDK: result of AlibabaSDK.asyncInit.
package com.alibaba.sdk.android.callback;

public interface InitResultCallback {
    void onSuccess();

    void onFailure(int code, String message);
}
