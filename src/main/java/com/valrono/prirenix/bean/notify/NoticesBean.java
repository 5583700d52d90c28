/*
 * Holds a list of notice entries behind plain accessors; the list stays null until setNotices is
 * called.
 */
package com.valrono.prirenix.bean.notify;

import com.valrono.prirenix.bean.CommonBean;

import java.util.List;

/**
 * @Description: 动态-通知-列表
 */
public class NoticesBean extends CommonBean {
	
	private List<NoticesInfo> notices;
	
	public List<NoticesInfo> getNotices() {
		return notices;
	}
	
	public void setNotices(List<NoticesInfo> notices) {
		this.notices = notices;
	}
}
