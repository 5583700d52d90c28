/*
 * Coordinates background APK downloads: at most three links load at once, extra ones wait in
 * order, and paused ones sit in a stopped list. Each change is passed to AppDownloadService as a
 * mode for a link. The service reports back by sending Messages with a ProgressInfo to mHandler.
 * The handler forwards them to the listener registered for that link, and on success or failure
 * frees the loading slot and promotes the first waiting task. Tasks are matched by link alone, so
 * freshly built tasks find queued ones.
 */
package com.valrono.prirenix.download;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.valrono.prirenix.R;
import com.valrono.prirenix.service.AppDownloadService;
import com.valrono.prirenix.task.download.DownLoadTask;
import com.valrono.prirenix.view.svprogresshud.SVProgressHUD;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * DownLoadManager
 * 
 * 管理后台下载服务
 * 
 */
public class DownLoadManager {

	/**
	 * Created eagerly, so mHandler binds to the Looper of the thread that first initializes this
	 * class.
	 */
	private static DownLoadManager downLoadManager = new DownLoadManager();

	// 最多3个同时下载
	private List<DownLoadTask> downLoadingQueen;
	private LinkedList<DownLoadTask> waitingQueen;
	private LinkedList<DownLoadTask> stopQueen;
	
	/**
	 * Application context saved when a link is accepted; the handler later uses it to start the
	 * next queued download.
	 */
	private Context context;
	
	private Map<String, DownLoadListener> listenerMap;

	/**
	 * Message codes carried in msg.what when messages are sent to mHandler.
	 */
	public static final int START = 0;
	public static final int PROGRESS = 1;
	public static final int SUCCESS = 2;
	public static final int FAILED = 3;
	public static final int STOP = 4;
	public static final int RESUME = 5;
	public static final int CANCEL = 6;
	

	private DownLoadManager() {
		downLoadingQueen = new ArrayList<DownLoadTask>();
		waitingQueen = new LinkedList<DownLoadTask>();
		stopQueen = new LinkedList<DownLoadTask>();
		listenerMap = new HashMap<String, DownLoadManager.DownLoadListener>();
	}

	public static DownLoadManager getInsatnce() {
		return downLoadManager;
	}

	/**
	 * 添加一个下载链接
	 * 
	 * @param link
	 */
	public boolean addDonwmloadLink(Activity context, String link, DownLoadListener listener) {
		boolean state = false;
		if (TextUtils.isEmpty(link)) {
			SVProgressHUD.showErrorWithStatus(context, R.string.url_error);
			return state;
		}

		DownLoadTask task = buildTask(link, DownLoadTask.STAET_LOADING);

		// A link that is already loading, waiting or stopped is refused with a notice, and false
		// is returned.
		if (downLoadingQueen.contains(task) || waitingQueen.contains(task) || stopQueen.contains(task)) {
			SVProgressHUD.showInfoWithStatus(context ,R.string.is_down_loading);
			return state;
		}else{
			this.context = context.getApplicationContext();
			addListener(link, listener);
			// Example: with three links loading, a fourth is marked waiting and appended to the
			// tail of the waiting queue.
			if (downLoadingQueen.size() < 3) {
				addLoading(task);
				startDownload(context, link, AppDownloadService.START);
			} else {
				task.setState(DownLoadTask.STAET_WAITING);
				addWaiting(task, false);
			}
			state = true;
		}
		
		return state;

	}
	
	private void addListener(String link , DownLoadListener listener){
		// Keeps one listener per link; a new registration replaces the old one.
		listenerMap.remove(link);
		listenerMap.put(link, listener);
	}
	
	private void startDownload(Context context, String link, int mode){
		AppDownloadService.startService(context, link, mode, false);
	}
	/**
	 * 下载成功回调方法
	 * 
	 * @param link
	 */
	private void downLoadSuccess(Context context, String link) {
		removeLoading(buildTask(link, DownLoadTask.STAET_REMOVE));
		removeListener(link);
		
		startNextWaiting(context);
	}

	/**
	 * A loading slot was freed: the first waiting task, if any, takes it.
	 */
	private void startNextWaiting(Context context) {
		if (waitingQueen.size() > 0) {
			DownLoadTask task = removeWaitingFirst();
			task.setState(DownLoadTask.STAET_LOADING);
			addLoading(task);
			startDownload(context, task.getLink(), AppDownloadService.START);
		}
	}

	/**
	 * 停止任务
	 * 
	 * @param link
	 */
	public void stop(Activity context, String link) {
		DownLoadTask task = buildTask(link, DownLoadTask.STAET_STOP);
		boolean wasLoading = downLoadingQueen.contains(task);

		// Only a task that held a loading slot frees it, so the next waiting task starts only in
		// that case.
		if (wasLoading) {
			downLoadingQueen.remove(task);
		}else if (waitingQueen.contains(task)) {
			waitingQueen.remove(task);
		}

		task.setState(DownLoadTask.STAET_STOP);
		stopQueen.add(task);
		startDownload(context, link, AppDownloadService.STOP);
		
		if (wasLoading) {
			startNextWaiting(context);
		}

	}

	/**
	 * 继续 下载
	 * 
	 * @param link
	 */
	public void resume(Activity context, String link) {
		DownLoadTask task = buildTask(link, DownLoadTask.STAET_STOP);

		// Only a stopped link can resume; any other link is ignored.
		if (!stopQueen.contains(task)) {
			return;
		}
		stopQueen.remove(task);
		
		if (downLoadingQueen.size() < 3) {
			task.setState(DownLoadTask.STAET_LOADING);
			addLoading(task);
			startDownload(context, link, AppDownloadService.RESUM);
		} else {
			task.setState(DownLoadTask.STAET_WAITING);
			// With no free slot, the resumed task goes to the head of the waiting queue, ahead of
			// newly added links.
			addWaiting(task, true);
		}

	}

	/**
	 * 取消
	 * 
	 * @param link
	 */
	public void cancel(Activity context, String link) {
		DownLoadTask task = buildTask(link, DownLoadTask.STAET_STOP);

		if (downLoadingQueen.contains(task)) {
			// A loading task is first told to stop and its slot goes to the next waiting task. The
			// cancel below is then sent whichever queue held the link.
			removeLoading(task);
			startDownload(context, link, AppDownloadService.STOP);
			startNextWaiting(context);
		}else if(waitingQueen.contains(task)){
			removeWaiting(task);
		}else if (stopQueen.contains(task)) {
			stopQueen.remove(task);
		}
		startDownload(context, link, AppDownloadService.CANCEL);
		removeListener(link);
		
	}

	/**
	 * 下载失败方法
	 * 
	 * @param link
	 */
	private void downLoadFailed(Context context, String link) {
		removeLoading(buildTask(link, DownLoadTask.STAET_REMOVE));
		removeListener(link);
		
		startNextWaiting(context);
	}

	/**
	 * 根据link 创建 task
	 * 
	 * @param link
	 * @param state
	 */
	private DownLoadTask buildTask(String link, int state) {
		return new DownLoadTask(link, state, false);
	}

	/**
	 * 向下载队列中添加
	 * 
	 * @param task
	 */
	private synchronized void addLoading(DownLoadTask task) {
		downLoadingQueen.add(task);
	}

	private synchronized void removeLoading(DownLoadTask task) {
		downLoadingQueen.remove(task);
	}

	/**
	 * isStop true puts the task first, so resumed downloads outrank new ones; false keeps arrival
	 * order.
	 */
	private synchronized void addWaiting(DownLoadTask task, boolean isStop) {
		if (isStop)
			waitingQueen.addFirst(task);
		else
			waitingQueen.addLast(task);
	}

	private synchronized DownLoadTask removeWaitingFirst() {
		return waitingQueen.removeFirst();
	}
	
	private synchronized void removeWaiting(DownLoadTask task){
		waitingQueen.remove(task);
	}
	
	private void removeListener(String link){
		listenerMap.remove(link);
	}
	
	public interface DownLoadListener {

		void onSuccess(File file);

		void onLoading(long total, long current, int progress);

		void onFailure(String msg);
		
		void onStart();
		
		void onStop();
		
		void onResume();
		
		void onCancel();
	}
	
	
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// A message whose obj is null is ignored; a non-null obj is cast to ProgressInfo.
			ProgressInfo pInfo = (ProgressInfo) msg.obj;
			if(pInfo != null){
				
				// Fetched before the switch, so success and failure still reach the listener even
				// though their bookkeeping removes it from the map.
				DownLoadListener listener = listenerMap.get(pInfo.link);
				
				switch (msg.what) {
				case START:
					if(listener != null) listener.onStart();
					break;
				case PROGRESS:
					if(listener != null)listener.onLoading(pInfo.total, pInfo.current, pInfo.progress);
					break;
				case SUCCESS:
					// Queue cleanup and promotion of the next waiting task happen before the
					// listener is told.
					downLoadSuccess(context, pInfo.link);
					if(listener != null)listener.onSuccess(pInfo.file);
					
					break;
				case FAILED:
					downLoadFailed(context, pInfo.link);
					if(listener != null)listener.onFailure(pInfo.msg);
					break;
				case STOP:
					if(listener != null)listener.onStop();
					break;
				case RESUME:
					if(listener != null)listener.onResume();
					break;
				case CANCEL:
					if(listener != null)listener.onCancel();
					break;
				default:
					break;
				}
				
			}
		}
		
	};
	
	/**
	 * Data the message sender fills in; which fields matter depends on the message code.
	 */
	public class ProgressInfo{
		public String link;
		public long total;
		public long current;
		public int progress;
		public String msg;
		public File file;
	}

	public Handler getmHandler() {
		return mHandler;
	}

	/**
	 * ProgressInfo is an inner class that needs this manager as its enclosing instance, so outside
	 * callers build it here.
	 */
	public ProgressInfo newProgressInfo(){
		return new ProgressInfo();
	}
}
