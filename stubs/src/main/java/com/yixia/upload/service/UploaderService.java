// Stand-in for the Yixia video upload SDK: the service that uploads a video and its thumbnail.
package com.yixia.upload.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.yixia.upload.VUpload;
import com.yixia.upload.client.YixiaS3Client;
import com.yixia.upload.provider.UploaderProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each file is PUT to http://YixiaS3Client.HOST/<name> with the user token, and the progress is
 * broadcast as ACTION_BROADCAST with the extras below.
 */
public class UploaderService extends Service {
    public static final String ACTION_BROADCAST = "com.yixia.vcamera.upload.broadcast";
    public static final String EXTRA_TYPE = "type";
    /** The local video path the broadcast is about. */
    public static final String EXTRA_PATH = "path";
    /** With TYPE_PROGRESS: percent done, a long. */
    public static final String EXTRA_PROGRESS = "ext";
    public static final String EXTRA_THUMB_URL = "upload_thumb";
    public static final String EXTRA_MEDIA_URL = "media_url";
    public static final String EXTRA_MESSAGE = "msg";
    public static final int TYPE_START = 100;
    public static final int TYPE_PROGRESS = 101;
    public static final int TYPE_FAILED = 102;
    public static final int TYPE_COMPLETE = 103;

    private final IBinder binder = new LocalBinder();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private UploaderProvider.DatabaseHelper db;

    public class LocalBinder extends Binder {
        public UploaderService getService() {
            return UploaderService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        db = new UploaderProvider.DatabaseHelper(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        worker.shutdown();
        db.close();
        super.onDestroy();
    }

    /**
     * Records the upload, then sends the video as name + its extension and the thumbnail as
     * name + "_thumb" + its extension, one upload at a time. The other arguments describe the
     * video to the video site and are not used here.
     */
    public void start(final String name, final String videoPath, final String thumbPath, int duration, String topic,
            int privacy, String location, String longitude, String latitude, String title, boolean imported,
            String sourcePath) {
        ContentValues values = new ContentValues();
        values.put("_data", videoPath);
        values.put("thumb", thumbPath);
        values.put("title", title);
        db.getWritableDatabase().insert(UploaderProvider.TABLE, null, values);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                broadcast(report(TYPE_START, videoPath));
                try {
                    String media = put(new File(videoPath), name + extension(videoPath), videoPath);
                    String thumb = put(new File(thumbPath), name + "_thumb" + extension(thumbPath), null);
                    broadcast(report(TYPE_COMPLETE, videoPath).putExtra(EXTRA_THUMB_URL, thumb).putExtra(EXTRA_MEDIA_URL, media));
                } catch (IOException e) {
                    broadcast(report(TYPE_FAILED, videoPath).putExtra(EXTRA_MESSAGE, e.toString()));
                }
            }
        });
    }

    public void deleteLocUploadRecord(String videoPath) {
        db.getWritableDatabase().delete(UploaderProvider.TABLE, "_data = ?", new String[]{videoPath});
    }

    /** Returns the file's URL; reports progress for videoPath unless it is null. */
    private String put(File file, String objectName, String videoPath) throws IOException {
        String url = "http://" + YixiaS3Client.HOST + "/" + objectName;
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("PUT");
        conn.setDoOutput(true);
        conn.setFixedLengthStreamingMode(file.length());
        conn.setRequestProperty("Authorization", "Token " + VUpload.getUserToken());
        InputStream in = new FileInputStream(file);
        try {
            OutputStream out = conn.getOutputStream();
            byte[] buffer = new byte[8192];
            long done = 0;
            long percent = -1;
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                done += n;
                if (videoPath != null && done * 100 / file.length() != percent) {
                    percent = done * 100 / file.length();
                    broadcast(report(TYPE_PROGRESS, videoPath).putExtra(EXTRA_PROGRESS, percent));
                }
            }
            out.close();
        } finally {
            in.close();
        }
        int code = conn.getResponseCode();
        conn.disconnect();
        if (code / 100 != 2) {
            throw new IOException("HTTP " + code + " for " + url);
        }
        return url;
    }

    private static String extension(String path) {
        int dot = path.lastIndexOf('.');
        return dot > path.lastIndexOf('/') ? path.substring(dot) : "";
    }

    private Intent report(int type, String videoPath) {
        return new Intent(ACTION_BROADCAST).putExtra(EXTRA_TYPE, type).putExtra(EXTRA_PATH, videoPath);
    }

    private void broadcast(Intent intent) {
        sendBroadcast(intent.setPackage(getPackageName()));
    }
}
