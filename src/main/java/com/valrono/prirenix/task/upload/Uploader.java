/*
 * Base for uploaders: holds the task list and the callback set by a subclass's start, through
 * which uploads report start, progress, success and failure.
 */
package com.valrono.prirenix.task.upload;

import java.util.List;

public abstract class Uploader {

    protected List<UploadTask> tasks;
    protected UploadCallback callback;

    public Uploader(List<UploadTask> tasks) {
        this.tasks = tasks;
    }

    public abstract void start(UploadCallback callback);

    public abstract void stop();

    public abstract boolean resume();

    public abstract void cancel();

    /**
     * onProgress takes the total first, then the current count.
     */
    public interface UploadCallback {
        public void onStart();

        public void onProgress(long total, long current);

        public void onSuccess();

        public void onFailure(String msg);

        public void onStop();

        public void onResume();

        public void onCancel();
    }
}
