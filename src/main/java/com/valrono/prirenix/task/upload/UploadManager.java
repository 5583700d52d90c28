/*
 * Keeps upload tasks in TaskManager's loading, waiting and stopped queues, with at most one
 * loading at a time, and turns service results into queue moves. addTask and resume put a task
 * into loading or waiting; stop and cancel take it out and promote the next waiting task;
 * onSuccess and onFailed map a listener key back to its task. Listeners are keyed by the task's
 * path, which is also stored as its listener key. Only figureAddTask starts UploadService;
 * startUpload has an empty body, so the other paths change the queues only.
 */
package com.valrono.prirenix.task.upload;

import android.app.Activity;
import android.content.Context;

import com.valrono.prirenix.R;
import com.valrono.prirenix.service.UploadService;
import com.valrono.prirenix.task.Task;
import com.valrono.prirenix.task.TaskManager;
import com.valrono.prirenix.utlis.ToastUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UploadManager extends TaskManager {

    /**
     * Created lazily on the first getInstance call and then reused.
     */
    private static UploadManager manager;

    public static UploadManager getInstance() {
        if (manager == null) {
            manager = new UploadManager();
        }
        return manager;
    }

    /**
     * Application context from the last task added, used when a waiting task is promoted.
     */
    private Context context;

    /**
     * Set true when a task enters loading; recomputed from uploadLoadNext each time a task leaves
     * loading.
     */
    private boolean hasTaskRunning;

    private UploadManager() {
        // One slot: isReachToMaxLoading turns true once a task loads, and later tasks wait.
        super.setMaxLodingTaskNum(1);
    }

    public boolean addTask(Context context, UploadTask uploadTask) {
        return this.addTask(context, uploadTask, null);
    }
    /**
     * 重试任务逻辑
     * @param context
     * @param uploadTask
     */
    public void startFailedTask(Activity context, UploadTask uploadTask, UploadListener listener){

        // Only a task in the stopped queue can be retried; uploadFailed puts failed tasks there
        // with STAET_FAILED.
        if(taskInStopQueen(uploadTask)) {
            removeStop(uploadTask);
            // The application context is kept instead of the activity, so the manager does not
            // hold the activity.
            this.context = context.getApplicationContext();
            addListener(uploadTask.getPath(), listener);
            uploadTask.setListenerKey(uploadTask.getPath());
            if(!isReachToMaxLoading()) {
                hasTaskRunning = true;
                addLoading(uploadTask);
                startUpload(context,uploadTask,UploadService.START);
            }else{
                addWaiting(uploadTask,false);
            }
        }
    }

    public boolean addTask(Context context, UploadTask uploadTask, UploadListener listener) {
        boolean flag = true;

        // A duplicate is refused with a toast and false; nothing is queued or registered.
        if (taskConatins(uploadTask)) {
            ToastUtils.showFail(R.string.is_up_loading);
            flag = false;

        } else {

            this.context = context.getApplicationContext();
            // The path is both the listener map key and the task's listener key, so two tasks with
            // one path share a listener.
            addListener(uploadTask.getPath(), listener);
            uploadTask.setListenerKey(uploadTask.getPath());

            if(!isReachToMaxLoading()) {
                hasTaskRunning = true;
                addLoading(uploadTask);
                startUpload(context,uploadTask,UploadService.START);
            }else{
                addWaiting(uploadTask,false);
            }
        }

        return flag;
    }

    public boolean figureAddTask(Context context, List<UploadTask> uploadTasks, UploadListener listener) {
        boolean flag = true;
        // The last task of the list stands for the whole upload in the queues and the listener
        // map; the list must not be empty.
        final UploadTask task = uploadTasks.get(uploadTasks.size() - 1);
        if (taskConatins(task)) {
            ToastUtils.showFail(R.string.is_up_loading);
            flag = false;
        } else {
            this.context = context.getApplicationContext();
            addListener(task.getPath(), listener);
            task.setListenerKey(task.getPath());
            // Unlike addTask, this goes into loading without checking the one-slot limit, so it
            // can run beside a task that is already loading.
            hasTaskRunning = true;
            addLoading(task);
            // UploadService receives the whole list at once.
            figureStartUpload(context,uploadTasks,UploadService.START);
        }

        return flag;
    }

    public void addStoppedTask(List<UploadTask> stoppedTasks) {
        // Adds to the stopped queue directly, with no listener and no duplicate check.
        this.stopQueen.addAll(stoppedTasks);
    }

    public void addListener(UploadTask task, UploadListener listener) {

        addListener(task.getPath(), listener);
        task.setListenerKey(task.getPath());

    }

    public void removeListener(UploadTask task) {

        removeListener(task.getPath());

    }

    // 上传状态通知,当前为空实现
    private void startUpload(Context context, UploadTask UploadTask,int state) {

    }

    /**
     * 图文上传
     * @param context
     * @param task
     * @param state
     */
    private void figureStartUpload(Context context,List<UploadTask> task,int state){
        UploadService.startService(context,task,state);

    }

    public void stop(Context context, UploadTask uploadTask) {

        // A loading task frees the slot, so the first waiting task is promoted; a waiting task
        // just moves to stopped.
        if (taskInWorkQueen(uploadTask)) {
            removeLoading(uploadTask);
            startUpload(context, uploadTask,UploadService.STOP);

            addStop(uploadTask);
            hasTaskRunning = uploadLoadNext();

        } else if (taskInWaitingQueen(uploadTask)) {
            removeWaiting(uploadTask);
            addStop(uploadTask);

        }
    }
    public void resume(Context context, UploadTask uploadTask) {
        removeStop(uploadTask);
        // The task leaves stopped whether or not it was there, then takes the slot if one is free.
        if(isReachToMaxLoading()){
            // A resumed task keeps STAET_RESUME while it waits, so uploadLoadNext later starts it
            // with RESUM instead of START.
            addWaitingWithState(uploadTask,false,Task.STAET_RESUME);
        }else{
            hasTaskRunning = true;
            addLoading(uploadTask);
            startUpload(context, uploadTask,UploadService.RESUM);
        }
    }

    public void cancel(Context context, UploadTask uploadTask) {

        if (taskInWorkQueen(uploadTask)) {
            removeLoading(uploadTask);
            startUpload(context, uploadTask,UploadService.CANCEL);
            // Only the loading case promotes a waiting task; cancelling a waiting or stopped task
            // leaves the slot as it is and tells the task's listener onCancel.
            hasTaskRunning = uploadLoadNext();

        } else if (taskInWaitingQueen(uploadTask)) {
            removeWaiting(uploadTask);
            startUpload(context, null,UploadService.CHANGE_TASK_NUM);
            if (getListener(uploadTask.getListenerKey()) != null) {
                getListener(uploadTask.getListenerKey()).onCancel();
            }
        } else if (taskInStopQueen(uploadTask)) {
            removeStop(uploadTask);
            startUpload(context, null,UploadService.CHANGE_TASK_NUM);
            if (getListener(uploadTask.getListenerKey()) != null) {
                getListener(uploadTask.getListenerKey()).onCancel();
            }
        }
        // Runs in every case, including a task found in no queue.
        removeListener(uploadTask.getPath());
    }

    private boolean uploadLoadNext() {
        // Takes the oldest waiting task; returns false when none waits, which clears
        // hasTaskRunning.
        boolean hasNext = false;
        if (!waitingQueenIsEmpty()) {
            UploadTask task = (UploadTask) removeWaitingFirst();
            addLoading(task);
            startUpload(context, task,task.getState() == Task.STAET_RESUME ? UploadService.RESUM : UploadService.START);
            hasNext = true;
        }
        return hasNext;
    }
    public UploadTask buildTask(String content,String path,int visible,long gameId) {
        return new UploadTask(content, path, visible, gameId);
    }

    @Override
    protected void onSuccess(ProgressInfo info) {
        // The listener is told before the task leaves the queues and its listener is removed.
        UploadListener listener = (UploadListener) getListener(info.listenerKey);
        if (listener != null) {
            listener.onSuccess();
        }
        uploadSuccess(info.listenerKey);
    }

    private void uploadSuccess(String listenerKey) {
        UploadTask task = findUploadingTask(listenerKey);
        // Removed from both loading and waiting, so the task is gone wherever it was found.
        removeLoading(task);
        removeWaiting(task);
        hasTaskRunning = uploadLoadNext();
        if (!hasTaskRunning) {
            // FINISHALL when no task is left anywhere, CHANGE_TASK_NUM when tasks remain only in other queues.
            int state = noTask() ? UploadService.FINISHALL : UploadService.CHANGE_TASK_NUM;
            startUpload(context,null,state);
        }
        removeListener(task);
    }

    @Override
    protected void onFailed(ProgressInfo info) {
        // super.onFailed runs first; then the task is marked STAET_FAILED and parked in stopped,
        // where startFailedTask can pick it up again.
        super.onFailed(info);
        uploadFailed(info.listenerKey);
    }

    private void uploadFailed(String listenerKey) {
        UploadTask task = findUploadingTask(listenerKey);
        removeLoading(task);
        removeWaiting(task);
        task.setState(UploadTask.STAET_FAILED);
        addStop(task);
        hasTaskRunning = uploadLoadNext();

    }

    private UploadTask findUploadingTask(String listenerKey) {
        // The task that the service's message names: an image-text upload started while another
        // loads runs at once from the waiting queue, so either may end first. Loading and waiting
        // tasks come before stopped ones.
        for (Task task : getAllTask()) {
            if (listenerKey.equals(task.getListenerKey())) {
                return (UploadTask) task;
            }
        }
        // When no task's key matches, the first loading task is used instead.
        return (UploadTask) getAllLoadingTask().get(0);
    }

    /**
     * 获取所有的任务
     * @return
     */
    public List<Task> getAllUploadTask(){
        List<Task> list = getAllTask();
        // Sorts ascending by each task's position field; for example, positions 2, 0, 1 come back
        // as 0, 1, 2.
        Collections.sort(list, new Comparator<Task>() {
            @Override
            public int compare(Task lhs, Task rhs) {
                UploadTask l=(UploadTask) lhs;
                UploadTask r=(UploadTask) rhs;
                return l.getPosition()- r.getPosition();
            }
        });
        return list;
    }

    @Override
    public boolean hasTaskRunning() {
        return hasTaskRunning;
    }

    @Override
    public boolean startIfNotRunning(Task task) {
        boolean bool = true;
        // Always returns true.
        startUpload(context,(UploadTask) task,UploadService.START);
        return bool;
    }

    /**
     * Adds onSuccess to TaskListener; the onCancel called in cancel comes from TaskListener.
     */
    public static interface UploadListener extends TaskListener {
        public void onSuccess();
    }

    @Override
    public ProgressInfo obtain() {
        return new UploadProgressInfo();
    }

    /**
     * Adds a path to ProgressInfo, whose listenerKey onSuccess and onFailed use to find the task.
     */
    public
    class UploadProgressInfo extends ProgressInfo {
        public String path;
    }

    public UploadProgressInfo getUploadProgressInfo() {
        return (UploadProgressInfo) obtain();
    }

}
