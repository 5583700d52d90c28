/*
 * Turns video files into still images and formats play lengths. getVideoThumbnail builds a square
 * preview bitmap, getDuration renders milliseconds as minutes and seconds, and getVideoImagePath
 * grabs a frame, compresses it with BitmapUtils and writes it to a timestamp-named file through
 * getFileFromBytes.
 */
package com.valrono.prirenix.utlis.video;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.valrono.prirenix.utlis.image.BitmapUtils;
import com.valrono.prirenix.utlis.storage.FileUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class VideoUtil {

    public static final int WIDTH = 640;
    public static final int HIGHT = 320;

    public static Bitmap getVideoThumbnail(String vidoePath, int degrees) {
        Bitmap bitmap = null;
        try {
            File file = new File(vidoePath);
            // A missing path or a directory returns null before any media work is done.
            if (!file.isFile()) {
                return bitmap;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return bitmap;
        }
        bitmap = ThumbnailUtils.createVideoThumbnail(vidoePath, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
        if(bitmap == null) {
            // The retriever is only a fallback for when ThumbnailUtils cannot produce a frame.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(vidoePath);
                // 获得一份图像，表示视频的帧
                bitmap = retriever.getFrameAtTime(1000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                try {
                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The result is cropped and scaled to a WIDTH by WIDTH square, 640 by 640, and the larger
        // source bitmap is recycled by this call.
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, WIDTH, WIDTH, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    public static String getDuration(int duration) {
        // Seconds are truncated, and minutes are not capped at 59: 754000 ms gives 754 s, 12 min
        // 34 s and "12:34"; 65000 gives "01:05"; 3600000 gives "60:00".
        int secTime = duration / 1000;
        String strTime = null;
        int minute = secTime / 60;
        int second = secTime % 60;

        if (minute < 10) {
            strTime = "0" + minute + ":";
        } else {
            strTime = minute + ":";
        }

        if (second < 10) {
            strTime += "0" + second;
        } else {
            strTime += second;
        }

        return strTime;
    }

    //截取视频帧并保存为图片文件
    public static String getVideoImagePath(String videoPath) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        Bitmap bitmap;
        // There is no catch here, so a bad path throws out of this method once the retriever has
        // been released.
        try {
            media.setDataSource(videoPath);
            bitmap = media.getFrameAtTime();
        } finally {
            try {
                media.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (bitmap != null) {
            byte[] buffer = BitmapUtils.compressQuality(bitmap);
            // The name comes from the current time in milliseconds, so two calls within the same
            // millisecond write to the same file.
            String filePath = FileUtils.getVideoImageCapturePath().getPath() + "/" + System.currentTimeMillis() + ".jpg";
            File file = getFileFromBytes(buffer, filePath);
            return file.getAbsolutePath();
        } else {
            // An empty string, not null, means no frame could be read.
            return "";
        }

    }

    public static byte[] BitmapToBytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    public static File getFileFromBytes(byte[] b, String outputFile) {
        BufferedOutputStream stream = null;
        File file = null;
        try {
            file = new File(outputFile);
            // Closing the buffered stream in finally also closes this file stream.
            FileOutputStream fstream = new FileOutputStream(file);
            stream = new BufferedOutputStream(fstream);
            stream.write(b);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The File is returned even when opening or writing failed, so the caller cannot rely on
        // it existing or being complete.
        return file;
    }
}
