/*
 * File helpers for the logger. write queues each write on one shared single-thread executor, so
 * writes run one at a time in the order they were submitted, off the caller's thread. Calls return
 * before anything reaches disk.
 */
package com.valrono.prirenix.utlis.jlog.util;

import android.support.annotation.NonNull;
import android.util.Log;

import com.valrono.prirenix.utlis.jlog.JLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileUtils {

    private static ExecutorService sExecutorService = Executors.newSingleThreadExecutor();

    private FileUtils() {
    }

    public static boolean isExist(@NonNull String path) {
        File file = new File(path);
        return file.exists();
    }

    public static boolean createDir(@NonNull String path) {
        File file = new File(path);

        // Returns true when the directory was made or when the path already exists, even if that
        // path is a plain file.
        if(!file.exists()){
            return file.mkdirs();
        } else {
            return file.exists();
        }
    }

    public static void write(@NonNull final String dirPath, @NonNull final String fileName,
                             @NonNull final String content, final boolean isOverride) {
        sExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                FileOutputStream fos = null;
                try {
                    String path = dirPath + File.separator + fileName;

                    if (FileUtils.createDir(dirPath)) {
                        File file = new File(path);
                        // Appends only when the file already exists and isOverride is false;
                        // otherwise the file is truncated and rewritten.
                        boolean append = file.exists() && !isOverride;

                        fos = new FileOutputStream(file, append);
                        // The text is encoded with the charset from JLog's settings.
                        fos.write(content.getBytes(JLog.getSettings().getCharset()));
                    }
                } catch (IOException ex) {
                    // Failures are only logged; the caller gets no signal that the write did not
                    // happen.
                    Log.e("FileUtils", ex.getMessage());
                } finally {
                    try {
                        if(fos != null) {
                            fos.close();
                        }
                    } catch (IOException ex) {
                        Log.e("FileUtils", ex.getMessage());
                    }
                }
            }
        });
    }
}
