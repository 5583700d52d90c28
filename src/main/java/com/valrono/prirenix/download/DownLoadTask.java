/*
 * Holds a download link and its queue state. Equality and hash use only the link and ignore state.
 * A task built with any state therefore matches or removes a queued task with the same link, and
 * two null links compare equal.
 */
package com.valrono.prirenix.download;

/**
 * DownLoadTask
 * 
 * 下载封装 对象
 * 
 */
public class DownLoadTask {

	/**
	 * State codes that the download manager sets as a task moves between queues.
	 */
	public static int STAET_WAITING = 1;
	public static int STAET_STOP = 2;
	public static int STAET_LOADING = 3;
	public static int STAET_REMOVE = 4;
	private String link;
	private int state;
	

	public DownLoadTask(){
		super();
	}
	
	public DownLoadTask(String link, int state) {
		super();
		this.link = link;
		this.state = state;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		DownLoadTask that = (DownLoadTask) o;

		return link != null ? link.equals(that.link) : that.link == null;

	}

	@Override
	public int hashCode() {
		return !(link == null) ? link.hashCode() : 0;
	}
}
