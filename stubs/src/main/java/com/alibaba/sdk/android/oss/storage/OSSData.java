// Stand-in for the Alibaba OSS v1 SDK: an object uploaded from bytes in memory.
package com.alibaba.sdk.android.oss.storage;

import android.util.Base64;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.SharedComponent;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class OSSData extends OSSObject {
    private byte[] data;
    private String contentType;
    private boolean checkMd5;

    public OSSData(OSSBucket bucket, String objectKey) {
        super(bucket, objectKey);
    }

    public void setData(byte[] data, String contentType) {
        this.data = data;
        this.contentType = contentType;
    }

    /** Sends Content-MD5, so the server rejects bytes that changed on the way. */
    public void enableUploadCheckMd5sum() {
        checkMd5 = true;
    }

    public void uploadInBackground(final SaveCallback callback) {
        SharedComponent.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", contentType);
                    if (checkMd5) {
                        headers.put("Content-MD5", Base64.encodeToString(MessageDigest.getInstance("MD5").digest(data), Base64.NO_WRAP));
                    }
                    put(new ByteArrayInputStream(data), data.length, headers, callback);
                    saved(callback, null);
                } catch (Exception e) {
                    saved(callback, e);
                }
            }
        });
    }
}
