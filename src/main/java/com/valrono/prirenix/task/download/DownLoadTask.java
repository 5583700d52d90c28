/*
 * A download task identified by its link, with a flag that tells the two kinds of app apart; its
 * state comes from the Task superclass.
 */
package com.valrono.prirenix.task.download;

import com.valrono.prirenix.task.Task;

public class DownLoadTask extends Task {
	
	private String link; 
	/**
	 * 是否为 游戏圈  应用
	 * true: PrireNix  应用
	 * false: 普通应用
	 */
	private boolean isPrireNix; 
	
	public DownLoadTask() {
	}
	
	public DownLoadTask(String link, int state, boolean isPrireNix) {
		this.link = link;
		this.isPrireNix = isPrireNix;
		setState(state);
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
	
	public boolean isPrireNix() {
		return isPrireNix;
	}

	public void setIsPrireNix(boolean isPrireNix) {
		this.isPrireNix = isPrireNix;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		DownLoadTask that = (DownLoadTask) o;

		// Only the link is compared, so tasks with the same link but a different state or flag are
		// equal. This lets the manager match a queued task with a freshly built one.
		if (link != null ? !link.equals(that.link) : that.link != null) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		// Consistent with equals: the hash comes from the link alone, and is 0 for a null link.
		return link != null ? link.hashCode() : 0;
	}
}
