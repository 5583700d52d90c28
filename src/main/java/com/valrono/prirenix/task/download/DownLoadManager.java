/*
 * Schedules download tasks on the TaskManager queues, at most three at once, and sends start,
 * stop, resume and cancel requests for each link to AppDownloadService. Tasks and listeners are
 * keyed by link. Every method builds a fresh DownLoadTask and relies on its link-only equality to
 * find the queued one. Success and failure arrive through onSuccess and onFailed, which free a
 * working slot and promote the head of the waiting queue through downLoadNext.
 */
package com.valrono.prirenix.task.download;

import android.content.Context;
import android.text.TextUtils;

import com.valrono.prirenix.R;
import com.valrono.prirenix.service.AppDownloadService;
import com.valrono.prirenix.task.Task;
import com.valrono.prirenix.task.TaskManager;
import com.valrono.prirenix.utlis.ToastUtils;

import java.io.File;

/**
 * 文件下载管理类
 * 
 */
public class DownLoadManager extends TaskManager {
	private Context context;
	/**
	 * Set true when a task is started directly, then overwritten with whether downLoadNext
	 * promoted a waiting task. While it is false, addWaitingWithState starts a newly waiting task
	 * at once.
	 */
	private boolean hasTaskRunning;
	/**
	 * Holds the isPrireNix flag of the latest request of any type sent through startDownload.
	 * stop, resume, cancel, startFailedTask and success handling reset it to false first.
	 */
	private boolean isPrireNixAppDownloading;
	private static DownLoadManager downLoadManager = new DownLoadManager();
	
	private DownLoadManager(){}
	
	public static DownLoadManager getInstance(){
		// The cap is set to 3 on every call, overriding any other value given through
		// setMaxLodingTaskNum.
		downLoadManager.setMaxLodingTaskNum(3);
		return downLoadManager;
	}
	
	public boolean addDownloadLink(Context context, String link, boolean isPrireNix, DownLoadListener downLoadListener) {
		boolean canDownload = false;
		if (TextUtils.isEmpty(link)) {
			ToastUtils.showFail(R.string.url_error);
			return canDownload;
		}

		DownLoadTask task = buildTask(link, DownLoadTask.STAET_LOADING, isPrireNix);
		// A link that is already working, waiting or stopped is refused with a toast and false.
		if (taskConatins(task)) {
			// 任务已在队列中
			ToastUtils.showSuccess(R.string.is_down_loading);
			return canDownload;
		} else {
			// The application context is stored and later used by the handler callbacks to send
			// further service requests.
			this.context = context.getApplicationContext();
			addListener(link, downLoadListener);
			task.setListenerKey(link);
			if (!isReachToMaxLoading()) {
				hasTaskRunning = true;
				addLoading(task);
				startDownload(context, link, AppDownloadService.START, isPrireNix);
			} else {
				addWaiting(task, false);
			}
			canDownload = true;
		}
		return canDownload;

	}
	
	/** 修復失敗的TASK */
	public void startFailedTask(Context context, String link, boolean isPrireNix, DownLoadListener downLoadListener) {
		isPrireNixAppDownloading = false;
		this.context = context.getApplicationContext();
		DownLoadTask task = buildTask(link, DownLoadTask.STAET_LOADING, isPrireNix);
		// Only a task in the stop queue, such as one moved there by a failure or by stop, is
		// restarted; otherwise nothing happens. A listener already registered for the link is
		// kept.
		if (taskInStopQueen(task)) {
			removeStop(task);
			addListener(link, downLoadListener);
			task.setListenerKey(link);
			if (!isReachToMaxLoading()) {
				hasTaskRunning = true;
				addLoading(task);
				startDownload(context, link, AppDownloadService.START, isPrireNix);
			} else {
				addWaiting(task, false);
			}
		}
	}

	
	/** type: 0 开始, 1 停止, 2 恢复, 3 取消 */
	private void startDownload(Context context, String link, int type, boolean isPrireNix) {
		isPrireNixAppDownloading = isPrireNix;
		AppDownloadService.startService(context, link, type , isPrireNix);
	}

	/** 下载成功后移除任务 */
	private void downLoadSuccess(Context context, String link, boolean isPrireNix) {
		isPrireNixAppDownloading = false;
		DownLoadTask task = buildTask(link, DownLoadTask.STAET_REMOVE, isPrireNix);
		removeLoading(task);
		removeStop(task);
		removeWaiting(task);
		removeListener(link);
		hasTaskRunning = downLoadNext();
	}

	/** 停止下载的任务 */
	public void stop(Context context, String link, boolean isPrireNix) {
		isPrireNixAppDownloading = false;
		DownLoadTask task = buildTask(link, DownLoadTask.STAET_STOP, isPrireNix);
		// 办理停止业务
		if (taskInWorkQueen(task)) {
			removeLoading(task);
			startDownload(context, link, AppDownloadService.STOP, isPrireNix);
			hasTaskRunning = downLoadNext();
		} else if (taskInWaitingQueen(task)) {
			removeWaiting(task);
		}
		// Runs on every branch, so a link found in neither queue still lands in the stop queue.
		addStop(task);
	}

	/** 恢复继续下载的任务 */
	public void resume(Context context, String link, boolean isPrireNix) {
		isPrireNixAppDownloading = false;
		DownLoadTask task = buildTask(link, DownLoadTask.STAET_STOP, isPrireNix);
		// 办理恢复继续操作业务
		removeStop(task);
		if (isReachToMaxLoading()) {
			// With no free slot, the task waits at the tail marked STAET_RESUME instead of the
			// usual waiting state.
			addWaitingWithState(task, false, Task.STAET_RESUME);
		} else {
			addLoading(task);
			startDownload(context, link, AppDownloadService.RESUM, isPrireNix);
		}
	}

	/** 取消下载的任务 */
	public void cancel(Context context, String link, boolean isPrireNix) {
		isPrireNixAppDownloading = false;
		DownLoadTask task = buildTask(link, DownLoadTask.STAET_STOP, isPrireNix);
		// 办理取消下载业务
		if (taskInWorkQueen(task)) {
			removeLoading(task);
			// Only a working task gets a CANCEL request; waiting or stopped ones are just dropped.
			// The listener is removed in every case.
			startDownload(context, link, AppDownloadService.CANCEL, isPrireNix);
			hasTaskRunning = downLoadNext();
		} else if (taskInWaitingQueen(task)) {
			removeWaiting(task);
		} else if (taskInStopQueen(task)) {
			removeStop(task);
		}
        removeListener(link);
	}

	private boolean downLoadNext() {
		boolean hasNext = false;
		if (!waitingQueenIsEmpty()) {
			// The check above is required, since removeWaitingFirst throws on an empty queue. The
			// head is the oldest waiting task unless one was added with first set.
			DownLoadTask task = (DownLoadTask) removeWaitingFirst();
			addLoading(task);
			int serviceState = AppDownloadService.START;
			if (task.getState() == Task.STAET_RESUME) {
				serviceState = AppDownloadService.RESUM;
			}
			startDownload(context, task.getLink(), serviceState, task.isPrireNix());
			hasNext = true;
		}
		return hasNext;
	}

	@Override
	protected void onSuccess(ProgressInfo info) {
		// The listener is called before downLoadSuccess because that call removes the listener
		// under this key.
		DownLoadListener listener = (DownLoadListener) getListener(info.listenerKey);
		if (listener != null) {
			listener.onSuccess(((DownLoadProgressInfo)info).file);
		}
		DownLoadProgressInfo progressInfo = ((DownLoadProgressInfo)info);
		downLoadSuccess(context, progressInfo.link, progressInfo.isPrireNix);
	}

	@Override
	protected void onFailed(ProgressInfo info) {
		super.onFailed(info);
		DownLoadProgressInfo progressInfo = ((DownLoadProgressInfo)info);
		// The task moves from the work queue to the stop queue, where startFailedTask can find it,
		// and its listener stays registered.
		downLoadFailed(context, progressInfo.link, progressInfo.isPrireNix);
	}
	
	private void downLoadFailed(Context context, String link, boolean isPrireNix) {
		DownLoadTask task = buildTask(link, DownLoadTask.STAET_FAILED, isPrireNix);
		// 下载失败
		removeLoading(task);
		addStop(task);
		hasTaskRunning = downLoadNext();
	}

	private DownLoadTask buildTask(String link, int state, boolean isPrireNix) {
		return new DownLoadTask(link, state, isPrireNix);
	}
	
	public interface DownLoadListener extends TaskListener {
		void onSuccess(File file);
	}
	
	public class DownLoadProgressInfo extends ProgressInfo{
		public String link;
		public File file;
		public boolean isPrireNix;
	}
	
	@Override
	public ProgressInfo obtain() {
		return new DownLoadProgressInfo();
	}
	
	public DownLoadProgressInfo getProgressInfo(){
		return (DownLoadProgressInfo) obtain();
		
	}

	@Override
	public boolean hasTaskRunning() {
		return hasTaskRunning;
	}

	@Override
	public boolean startIfNotRunning(Task task) {
		String link = ((DownLoadTask) task).getLink();
		boolean isPrireNix = ((DownLoadTask) task).isPrireNix();
		startDownload(context, link, AppDownloadService.START, isPrireNix);
		// Always returns true, so addWaitingWithState moves the task into the work queue right
		// after the START request.
		return true;
	}

	public boolean isPrireNixAppDownloading() {
		return isPrireNixAppDownloading;
	}

}
