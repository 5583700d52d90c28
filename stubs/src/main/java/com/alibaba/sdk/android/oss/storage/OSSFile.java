// Stand-in for the Alibaba OSS v1 SDK: an object uploaded from or downloaded to a local file.
package com.alibaba.sdk.android.oss.storage;

import com.alibaba.sdk.android.oss.callback.GetFileCallback;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.model.SharedComponent;
import com.alibaba.sdk.android.oss.util.OSSToolKit;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class OSSFile extends OSSObject {
    private String uploadFilePath;
    private final Map<String, String> requestMeta = new HashMap<String, String>();

    public OSSFile(OSSBucket bucket, String objectKey) {
        super(bucket, objectKey);
    }

    public String getObjectKey() {
        return objectKey;
    }

    public String getBucketName() {
        return bucket.getBucketName();
    }

    public OSSBucket getLabeledBucket() {
        return bucket;
    }

    public void setUploadFilePath(String path, String contentType) throws FileNotFoundException {
        if (!new File(path).isFile()) {
            throw new FileNotFoundException(path);
        }
        uploadFilePath = path;
        requestMeta.put("Content-Type", contentType);
    }

    public String getUploadFilePath() {
        return uploadFilePath;
    }

    /** The upload headers (Content-Type). */
    public Map<String, String> getRequestMeta() {
        return requestMeta;
    }

    public void upload() throws OSSException {
        put(null);
    }

    public void uploadInBackground(final SaveCallback callback) {
        SharedComponent.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    put(callback);
                    saved(callback, null);
                } catch (Exception e) {
                    saved(callback, e);
                }
            }
        });
    }

    private void put(SaveCallback callback) throws OSSException {
        File file = new File(uploadFilePath);
        try {
            put(new FileInputStream(file), (int) file.length(), requestMeta, callback);
        } catch (FileNotFoundException e) {
            throw OSSToolKit.buildLocalException(bucket.getBucketName(), objectKey, e);
        }
    }

    /** The object's bytes, read as they arrive. */
    public InputStream getObjectInputStream() throws OSSException {
        try {
            return send("GET", null, new HashMap<String, String>(), null, 0, null).getInputStream();
        } catch (IOException e) {
            throw OSSToolKit.buildLocalException(bucket.getBucketName(), objectKey, e);
        }
    }

    public void downloadTo(String filePath) throws OSSException {
        download(filePath, false, null, null);
    }

    public void downloadToInBackground(String filePath, GetFileCallback callback) {
        downloadInBackground(filePath, false, null, callback);
    }

    /** Keeps what an earlier try left in the file and asks only for the rest (HTTP Range). */
    public TaskHandler ResumableDownloadToInBackground(String filePath, GetFileCallback callback) {
        TaskHandler handler = new TaskHandler();
        downloadInBackground(filePath, true, handler, callback);
        return handler;
    }

    private void downloadInBackground(final String filePath, final boolean resume, final TaskHandler handler,
            final GetFileCallback callback) {
        SharedComponent.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                OSSException error = null;
                try {
                    download(filePath, resume, handler, callback);
                } catch (OSSException e) {
                    error = e;
                }
                final OSSException failure = error;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            callback.onSuccess(objectKey, filePath);
                        } else {
                            callback.onFailure(objectKey, failure);
                        }
                    }
                });
            }
        });
    }

    private void download(String filePath, boolean resume, TaskHandler handler, final GetFileCallback callback) throws OSSException {
        File file = new File(filePath);
        long have = resume && file.exists() ? file.length() : 0;
        Map<String, String> headers = new HashMap<String, String>();
        if (have > 0) {
            headers.put("Range", "bytes=" + have + "-");
        }
        HttpURLConnection conn = send("GET", null, headers, null, 0, null);
        try {
            boolean append = have > 0 && conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
            int done = append ? (int) have : 0;
            final int total = done + conn.getContentLength();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file, append);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    if (handler != null && handler.isCancelled()) {
                        throw new IOException("download of " + objectKey + " cancelled");
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    if (callback != null) {
                        final int current = done;
                        MAIN.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onProgress(objectKey, current, total);
                            }
                        });
                    }
                }
            } finally {
                out.close();
                in.close();
            }
        } catch (IOException e) {
            throw OSSToolKit.buildLocalException(bucket.getBucketName(), objectKey, e);
        }
    }
}
