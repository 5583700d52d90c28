// Stand-in for the Alibaba OSS v1 SDK: what the object kinds share.
package com.alibaba.sdk.android.oss.storage;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.callback.GenericProgressHandler;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.util.OSSToolKit;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;

/** Sends one request; reports background results on the main thread. */
abstract class OSSObject {
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    final OSSBucket bucket;
    final String objectKey;

    OSSObject(OSSBucket bucket, String objectKey) {
        this.bucket = bucket;
        this.objectKey = objectKey;
    }

    /**
     * Sends the request with length bytes of body (none when body is null) and returns the
     * connection once the reply is 2xx; any other reply or an I/O error is an OSSException.
     */
    HttpURLConnection send(String method, String subResource, Map<String, String> headers, InputStream body, int length,
            GenericProgressHandler progress) throws OSSException {
        try {
            HttpURLConnection conn = OSSServiceProvider.getService().openConnection(method, bucket.getBucketName(), objectKey,
                    subResource, headers);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(length);
                OutputStream out = conn.getOutputStream();
                byte[] buffer = new byte[8192];
                int done = 0;
                while (done < length) {
                    int n = body.read(buffer, 0, Math.min(buffer.length, length - done));
                    if (n < 0) {
                        throw new IOException("stream ended after " + done + " of " + length + " bytes");
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    if (progress != null) {
                        progress.onProgress(n, done, length);
                    }
                }
                out.close();
            }
            int code = conn.getResponseCode();
            if (code / 100 != 2) {
                conn.disconnect();
                throw new IOException("HTTP " + code + " " + conn.getResponseMessage());
            }
            return conn;
        } catch (IOException e) {
            throw OSSToolKit.buildLocalException(bucket.getBucketName(), objectKey, e);
        }
    }

    /** PUTs the whole stream as the object, reporting progress to the callback. */
    void put(InputStream in, int length, Map<String, String> headers, final SaveCallback callback) throws OSSException {
        try {
            send("PUT", null, headers, in, length, callback == null ? null : new GenericProgressHandler() {
                @Override
                public void onProgress(int byteDelta, final int byteCurrent, final int byteTotal) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onProgress(objectKey, byteCurrent, byteTotal);
                        }
                    });
                }
            }).disconnect();
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    void saved(final SaveCallback callback, final Exception error) {
        if (callback == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    callback.onSuccess(objectKey);
                } else {
                    callback.onFailure(objectKey, OSSToolKit.buildLocalException(bucket.getBucketName(), objectKey, error));
                }
            }
        });
    }
}
