/*
 * Holds one notice of the notice list: a title and a time in milliseconds, both with plain getters
 * and setters.
 */
package com.valrono.prirenix.bean.notify;

/**
 * @Description: 动态-通知-列表中的一条
 */
public class NoticesInfo {

	private String title;
	/**
	 * 毫秒
	 */
	private long time;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
