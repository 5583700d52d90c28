/*
 * Carries a list of system notifications alongside a separate list of extended user profiles; the
 * two lists are held independently, and nothing here links an entry in one to an entry in the
 * other.
 */
package com.valrono.prirenix.bean.notify;

import com.valrono.prirenix.bean.CommonBean;
import com.valrono.prirenix.bean.user.UserExtInfo;

import java.util.List;

/**
 * @Description: 系统通知消息
 */
public class PrivateNotifyListBean extends CommonBean {
	
	private List<PrivateNotifyBean> dynamics;
	private List<UserExtInfo> userExts;
	
	public List<PrivateNotifyBean> getDynamics() {
		return dynamics;
	}
	
	public void setDynamics(List<PrivateNotifyBean> dynamics) {
		this.dynamics = dynamics;
	}
	
	public List<UserExtInfo> getUserExts() {
		return userExts;
	}
	
	public void setUserExts(List<UserExtInfo> userExts) {
		this.userExts = userExts;
	}
	
	@Override
	public String toString() {
		return "PrivateNotifyListBean{" +
				"dynamics=" + dynamics +
				", userExts=" + userExts +
				'}';
	}
}
