/*
 * Keeps tasks in three queues (working, waiting, stopped), admits work under a cap on concurrent
 * tasks, and relays progress events from a Handler to listeners registered under string keys.
 * Subclasses supply hasTaskRunning, startIfNotRunning and obtain. addWaitingWithState calls the
 * first two to decide whether a newly queued task starts at once. Queue lookups and removals go
 * through equals, so a freshly built task that compares equal finds the queued one. Each event is
 * a Message whose what is one of the constants below and whose obj is a ProgressInfo; its
 * listenerKey selects the listener.
 */
package com.valrono.prirenix.task;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.valrono.prirenix.task.download.DownLoadTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 文件下载管理类
 * 
 */
public abstract class TaskManager {

	/**
	 * mHandler reads these message codes; it drops a message with any other what value.
	 */
	public static final int START = 0;
	public static final int PROGRESS = 1;
	public static final int SUCCESS = 2;
	public static final int FAILED = 3;
	public static final int STOP = 4;
	public static final int RESUME = 5;
	public static final int CANCEL = 6;

	/** 队列:工作队列 */
	protected List<Task> workQueen = new ArrayList<Task>();
	/** 队列:等待队列 */
	protected LinkedList<Task> waitingQueen = new LinkedList<Task>();
	/** 队列:停止队列 */
	protected LinkedList<Task> stopQueen = new LinkedList<Task>();

	/** 响应接口：集合 */
	protected Map<String, TaskListener> listenerMap = new HashMap<String, TaskManager.TaskListener>();

	/** 设置同时下载的数量最多为1 */
	protected int maxLodingTask = 1;

	/** 设置同时下载的最大任务数 */
	public void setMaxLodingTaskNum(int maxLoadingTaskNum) {
		// Only later admissions see the new cap, and tasks already working or waiting are not
		// moved. With a value of 0 or less, isReachToMaxLoading is always true.
		this.maxLodingTask = maxLoadingTaskNum;
	}

	/** 判断给出的任务是否已经在下载队列中 */
	public boolean taskConatins(Task task) {
		// Presence is decided by the task's equals, so an equal task counts as present even when
		// it is another object with another state.
		return workQueen.contains(task) || waitingQueen.contains(task) || stopQueen.contains(task);
	}

	public boolean isReachToMaxLoading() {
		return workQueen.size() >= maxLodingTask;
	}

	/** 添加到正在工作的队列 中去 */
	protected synchronized void addLoading(Task task) {
		// When the cap is reached, the task goes to the waiting queue instead, and addWaiting may
		// still start it if the subclass reports nothing running.
		if (isReachToMaxLoading()) {
			addWaiting(task, false);
		} else {
			task.setState(DownLoadTask.STAET_LOADING);
			// Removing an equal entry first keeps one entry per task and moves it to the end of
			// the list.
			if (workQueen.contains(task)) {
				workQueen.remove(task);
			}
			workQueen.add(task);
		}
	}

	/** 从工作队列中移除 */
	protected synchronized void removeLoading(Task task) {
		workQueen.remove(task);
	}

	/**
	 * 获得所有正在执行的下载任务
	 */
	protected List<Task> getAllLoadingTask() {
		// Returns the live list, not a copy, so a caller that changes it changes the queue.
		return workQueen;
	}

	/** 添加到等待队列 */
	protected synchronized void addWaitingWithState(Task task, boolean first, int waitingState) {
		// The state is set before queuing, so a waiting task keeps the given marker, for example a
		// resume state, until it is taken out.
		task.setState(waitingState);
		if (waitingQueen.contains(task)) {
			waitingQueen.remove(task);
		}

		if (first) {
			waitingQueen.addFirst(task);
		} else {
			waitingQueen.addLast(task);
		}
		// If the subclass reports nothing running, the task just queued is taken back out and
		// handed to startIfNotRunning. Only on a true result is it marked loading and passed to
		// addLoading, which runs under the same reentrant lock.
		if(!hasTaskRunning()){
			removeWaiting(task);
			if(startIfNotRunning(task)){
				task.setState(Task.STAET_LOADING);
				addLoading(task);
			}
		}
	}
	
    protected void addWaiting(Task task, boolean first) {
    	addWaitingWithState(task, first, Task.STAET_WAITING);
	}

	/** 获得所有任务 */
	public List<Task> getAllTask() {
		// Returns a new list in the order working, waiting, stopped; later queue changes don't
		// affect it.
		List<Task> list = new ArrayList<Task>();
		list.addAll(workQueen);
		list.addAll(waitingQueen);
		list.addAll(stopQueen);
		return list;
	}

	/** 获得所有任务数 */
	public int getAllTaskCount() {
		return workQueen.size() + waitingQueen.size() + stopQueen.size();
	}

	/** 判断等待队列是否为空 */
	public boolean waitingQueenIsEmpty() {
		return waitingQueen.isEmpty();
	}

	/** 判断工作队列是否为空 */
	public boolean workQueenIsEmpty() {
		return workQueen.isEmpty();
	}

	/** 判断停止队列是否为空 */
	public boolean stopQueenIsEmpty() {
		return stopQueen.isEmpty();
	}

	/** 判断是否没有下载任务 */
	public boolean noTask() {
		return waitingQueenIsEmpty() && workQueenIsEmpty() && stopQueenIsEmpty();
	}

	/** 判断给出的任务是否正在工作队列中 */
	public boolean taskInWorkQueen(Task task) {
		return workQueen.contains(task);
	}

	/** 判断给出的任务是否正在等待队列中 */
	public boolean taskInWaitingQueen(Task task) {
		return waitingQueen.contains(task);
	}

	/** 判断给出的任务是否正在停止队列中 */
	public boolean taskInStopQueen(Task task) {
		return stopQueen.contains(task);
	}

	/** 从等待队列中移除，并且返回该对象 */
	protected synchronized Task removeWaitingFirst() {
		// Throws NoSuchElementException on an empty queue, so callers must check
		// waitingQueenIsEmpty first.
		return waitingQueen.removeFirst();
	}

	/** 从等待队列中移除 */
	protected synchronized void removeWaiting(Task task) {
		waitingQueen.remove(task);
	}

	/** 添加到停止队列 */
	protected synchronized void addStop(Task task) {
		task.setState(Task.STAET_STOP);
		if (stopQueen.contains(task)) {
			stopQueen.remove(task);
		}
		stopQueen.add(task);
	}

	/** 从停止队列中移除 */
	protected synchronized void removeStop(Task task) {
		stopQueen.remove(task);
	}

	/** 获得监听器 */
	public TaskListener getListener(String key) {
		return listenerMap.get(key);
	}

	/** 添加监听器 */
	protected void addListener(String key, TaskListener listener) {
		// A null listener, an empty key or a key already in the map leaves the map unchanged, so
		// the first listener under a key stays until removeListener.
		if (listener == null || TextUtils.isEmpty(key) || listenerMap.containsKey(key)) {
			return;
		}
		listenerMap.put(key, listener);
	}

	/** 移除监听器 */
	protected void removeListener(String key) {
		listenerMap.remove(key);
	}
	
	/** 移除所有监听器 */
	public void removeAllListener() {
		listenerMap.clear();
	}

	private List<ProgressInfo> list = new ArrayList<ProgressInfo>();
	/**
	 * 用于更新界面显示的handler
	 */
	private Handler mHandler = new Handler() {
		// The Handler is built with the no-argument constructor, so it runs on the Looper of the
		// thread that constructs the manager, and every listener callback runs there. A message
		// with a null obj is ignored.
		@Override
		public void handleMessage(Message msg) {
			ProgressInfo progressInfo = (ProgressInfo) msg.obj;
			if (progressInfo != null) {
				switch (msg.what) {
				case START: {
					onStart(progressInfo);
					break;
				}
				case STOP: {
					onStop(progressInfo);
					break;
				}
				case RESUME: {
					onResume(progressInfo);
					break;
				}
				case CANCEL: {
					onCancel(progressInfo);
					break;
				}
				case PROGRESS: {
					onLoading(progressInfo);
					break;
				}
				case SUCCESS: {
					onSuccess(progressInfo);
					break;
				}
				case FAILED: {
					onFailed(progressInfo);
					break;
				}
				}
			}
		}
	};

	public abstract boolean hasTaskRunning();
	/**
	 * Returns whether the task was started; on true, addWaitingWithState moves it into the working
	 * queue.
	 */
	public abstract boolean startIfNotRunning(Task task);
	
	public Handler getmHandler() {
		return mHandler;
	}

	protected void onSuccess(ProgressInfo info) {
	}

	/**
	 * Each on* method looks up the listener when the message is delivered, so an event for a key
	 * removed in the meantime reaches no one.
	 */
	protected void onFailed(ProgressInfo info) {
		TaskListener listener = getListener(info.listenerKey);
		if (listener != null) {
			listener.onFailure(info.msg);
		}
	}

	protected void onLoading(ProgressInfo info) {
		TaskListener listener = getListener(info.listenerKey);
		if (listener != null) {
			listener.onLoading(info.total, info.current, info.progress);
		}
	}

	protected void onStart(ProgressInfo info) {
		TaskListener listener = getListener(info.listenerKey);
		if (listener != null) {
			listener.onStart();
		}
	}
	
	protected void onStop(ProgressInfo info) {
		TaskListener listener = getListener(info.listenerKey);
		if (listener != null) {
			listener.onStop();
		}
	}
	
	protected void onResume(ProgressInfo info) {
		TaskListener listener = getListener(info.listenerKey);
		if (listener != null) {
			listener.onResume();
		}
	}
	
	protected void onCancel(ProgressInfo info) {
		TaskListener listener = getListener(info.listenerKey);
		if (listener != null) {
			listener.onCancel();
		}
	}

	public abstract ProgressInfo obtain();

	public class ProgressInfo {
		public String listenerKey;
		public long current;
		public long total;
		public int progress;
		public String msg;
	}

	public interface TaskListener {
		public void onStart();

		public void onLoading(long total, long current, int progress);

		public void onFailure(String msg);
		
		public void onStop();

		public void onResume();
		
		public void onCancel();
	}
	
	/**
	 * Empties every queue and the listener map; messages already posted to mHandler still arrive
	 * but find no listener.
	 */
	public void clearTask(){
		stopQueen.clear();
		waitingQueen.clear();
		workQueen.clear();
		listenerMap.clear();
	}
}
