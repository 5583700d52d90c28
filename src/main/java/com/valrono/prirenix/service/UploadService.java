/*
 * Starts image uploads as a service and relays their progress to UploadManager. startService packs
 * a list of UploadTask objects and a state into an intent, and onStartCommand reads them back. For
 * START, the whole list goes to one ImageUploader whose callback is tied to the last task in the
 * list. Each callback fills an UploadProgressInfo from the manager and posts it with a TaskManager
 * code on the manager's handler. A floating widget set up in onCreate shows the task count and
 * progress; helpers can save unfinished tasks to a file and restore them as stopped tasks.
 */
package com.valrono.prirenix.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;

import com.valrono.prirenix.R;
import com.valrono.prirenix.ReflectAction;
import com.valrono.prirenix.manager.FloatWidgetContainer;
import com.valrono.prirenix.task.Task;
import com.valrono.prirenix.task.TaskManager;
import com.valrono.prirenix.task.upload.ImageUploader;
import com.valrono.prirenix.task.upload.UploadManager;
import com.valrono.prirenix.task.upload.UploadTask;
import com.valrono.prirenix.task.upload.Uploader;
import com.valrono.prirenix.utlis.storage.FileUtils;
import com.valrono.prirenix.utlis.storage.ObjectStorageUtils;
import com.valrono.prirenix.utlis.storage.StorageInfo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * upload service
 */
public class UploadService extends Service {

    public static final String ACTION = "com.valrono.prirenix.publish";

    public static final String EXTAR_STATE = "extra_state";

    public static final String EXTAR_TASK = "extra_task";

    /**
     * State codes carried in EXTAR_STATE; only START is dispatched by doActionWithState.
     */
    public static final int STOP = 1;

    public static final int RESUM = 2;

    public static final int START = 0;

    public static final int CANCEL = 3;

    public static final int FINISHALL = 4;

    public static final int CHANGE_TASK_NUM = 5;

    public static final int CHECK_TASK = 6;

    /**
     * The last task of the most recent START list.
     */
    private UploadTask task;

    private UploadManager manager = UploadManager.getInstance();

    private FloatWidgetContainer floatWidgetContainer;

    private HashMap<String, Uploader> uploaderMap = new HashMap<>();

    public static void startService(Context context, List<UploadTask> tasks, int state) {
        Intent intent = new Intent(ACTION);
        if (tasks != null) {
            // The list travels as a Serializable extra, so its runtime class must be serializable,
            // such as ArrayList, or the cast throws ClassCastException. A null list is left out.
            intent.putExtra(EXTAR_TASK, (Serializable) tasks);
        }
        intent.putExtra(EXTAR_STATE, state);
        intent.setClass(context, UploadService.class);
        context.startService(intent);
    }

    public static void stop(Context context) {
        Intent intent = new Intent(ACTION);
        intent.setClass(context, UploadService.class);
        context.stopService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The widget container must exist before any show, update or dismiss helper runs.
        floatWidgetContainer = FloatWidgetContainer.init(this, R.layout.upload_float_layout);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION.equals(action)) {
                // A missing task extra reads as null, and a missing state as -1.
                List<UploadTask> tasks = (List<UploadTask>) intent.getSerializableExtra(EXTAR_TASK);
                int state = intent.getIntExtra(EXTAR_STATE, -1);
                doActionWithState(tasks, state);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }


    private void doActionWithState(List<UploadTask> tasks, int state) {
        // Any state other than START, including -1, does nothing here.
        switch (state) {
            case START:
                startUpload(tasks);
                break;
        }
    }

    private void startUpload(List<UploadTask> tasks) {
        // Requires a non-null, non-empty list: the last element becomes the task reported on, and
        // an empty list throws IndexOutOfBoundsException.
        task = tasks.get(tasks.size() - 1);
        // One uploader handles the whole list and also receives the manager's handler.
        Uploader uploader = new ImageUploader(tasks, manager.getmHandler(), getApplicationContext());
        uploader.start(new MUploadCallback(task));
    }


    class MUploadCallback implements Uploader.UploadCallback {
        private UploadTask task;

        public MUploadCallback(UploadTask task) {
            this.task = task;
        }

        @Override
        public void onSuccess() {
            // Success and failure are keyed by the task's path; the other callbacks use
            // getListenerKey().
            handSuccess(task.getPath());
        }

        @Override
        public void onFailure(String msg) {
            handFailture(msg, task.getPath());
        }

        @Override
        public void onProgress(long total, long current) {
            handProgress(task.getListenerKey(), total, current);
        }

        @Override
        public void onStart() {
            handMsg(task.getListenerKey(), TaskManager.START);
        }

        @Override
        public void onStop() {
            handMsg(task.getListenerKey(), TaskManager.STOP);
        }

        @Override
        public void onResume() {
            handMsg(task.getListenerKey(), TaskManager.RESUME);
        }

        @Override
        public void onCancel() {
            handMsg(task.getListenerKey(), TaskManager.CANCEL);
        }
    }

    private void handSuccess(String listenerKey) {
        // Only the listener key is set before the info is posted as SUCCESS.
        UploadManager.UploadProgressInfo uploadProgressInfo = manager.getUploadProgressInfo();
        uploadProgressInfo.listenerKey = listenerKey;
        Message message = Message.obtain();
        message.obj = uploadProgressInfo;
        message.what = TaskManager.SUCCESS;
        manager.getmHandler().sendMessage(message);
    }

    private void handMsg(String listenerKey, int msgCode) {
        UploadManager.UploadProgressInfo uploadProgressInfo = manager.getUploadProgressInfo();
        uploadProgressInfo.listenerKey = listenerKey;
        Message message = Message.obtain();
        message.obj = uploadProgressInfo;
        message.what = msgCode;
        manager.getmHandler().sendMessage(message);
    }

    private void handProgress(String listenerKey, long total, long current) {
        UploadManager.UploadProgressInfo uploadProgressInfo = manager.getUploadProgressInfo();
        uploadProgressInfo.current = current;
        uploadProgressInfo.total = total;
        // Integer percent, truncated: 300 of 1200 bytes gives 30000 / 1200 = 25.
        uploadProgressInfo.progress = (int) (100 * current / total);
        uploadProgressInfo.listenerKey = listenerKey;
        Message message = Message.obtain();
        message.what = TaskManager.PROGRESS;
        message.obj = uploadProgressInfo;
        manager.getmHandler().sendMessage(message);
    }

    private void handFailture(String msg, String listenerKey) {
        UploadManager.UploadProgressInfo uploadProgressInfo = manager.getUploadProgressInfo();
        uploadProgressInfo.listenerKey = listenerKey;
        uploadProgressInfo.msg = msg;
        Message message = Message.obtain();
        message.obj = uploadProgressInfo;
        message.what = TaskManager.FAILED;
        manager.getmHandler().sendMessage(message);
    }


    private void showUploadFloat() {
        floatWidgetContainer.showFloatWidget();
        // The count is refreshed right after the widget is shown.
        updateText();
    }

    private void updateProgress(Integer progress) {
        // Builds a ReflectAction that names the view upload_float_text_view, the method
        // setProgress and one Integer argument, and gives it to the float container to apply.
        ReflectAction action = new ReflectAction(R.id.upload_float_text_view, "setProgress", new Class[]{Integer.class}, new Object[]{progress});
        floatWidgetContainer.setReflectAction(action);
    }

    private void doCancel() {
        // The count is refreshed only while the manager still has tasks.
        if (!UploadManager.getInstance().noTask()) {
            updateText();
        }
    }

    private void updateText() {
        int taskCount = UploadManager.getInstance().getAllTaskCount();
        // The task count from UploadManager is passed as a String to setText on the same view.
        ReflectAction action = new ReflectAction(R.id.upload_float_text_view, "setText", new Class[]{String.class}, new Object[]{String.valueOf(taskCount)});
        floatWidgetContainer.setReflectAction(action);
    }

    private void dismissUploadFloat() {
        // Progress is reset to 0 before hiding, so the next show starts from 0.
        updateProgress(0);
        floatWidgetContainer.dismissFloatWidget();
    }

    private void checkTask() {
        StorageInfo info = FileUtils.getUploadDataPath();
        // Nothing is loaded when no upload data path or file is available.
        if (info != null && info.getFile() != null) {
            // The listener adds a non-empty loaded list to the manager as stopped tasks and then
            // shows the widget.
            ObjectStorageUtils.initArray(info.getFile(), UploadTask.class, new ObjectStorageUtils.ObjectInitListener<List<UploadTask>>() {
                @Override
                public void onInitFinish(List<UploadTask> result) {
                    if (result != null && !result.isEmpty()) {
                        UploadManager.getInstance().addStoppedTask(result);
                        showUploadFloat();
                    }
                }
            });
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void storeTask() {
        // Runs on a new thread so the file write stays off the caller's thread.
        new Thread() {
            @Override
            public void run() {
                List<Task> unfinishedTasks = manager.getAllUploadTask();
                StorageInfo info = FileUtils.getUploadDataPath();
                if (info != null && info.getFile() != null) {
                    ObjectStorageUtils.init().storeObject(info.getFile(), unfinishedTasks);
                    // Tasks are cleared only after they are written, and they stay in the manager
                    // when no storage file is available.
                    manager.clearTask();
                }
            }
        }.start();
    }


}
