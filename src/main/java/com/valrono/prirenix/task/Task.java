package com.valrono.prirenix.task;

import java.io.Serializable;

/**
 * A queued download or upload. TaskManager moves it between its queues and records the queue in
 * the state; the listener key finds the TaskListener of the task.
 */
public class Task implements Serializable {
	public static final int STAET_WAITING = 1;
	public static final int STAET_STOP = 2;
	public static final int STAET_LOADING = 3;
	public static final int STAET_REMOVE = 4;
	public static final int STAET_RESUME = 5;
	public static final int STAET_FAILED = 6;

	private int state;
	private String listenerKey;

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getListenerKey() {
		return listenerKey;
	}

	public void setListenerKey(String listenerKey) {
		this.listenerKey = listenerKey;
	}
}
