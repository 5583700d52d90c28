/*
 * Carries a list of private messages alongside a separate list of extended user profiles; the
 * lists are stored side by side, with no ordering or matching enforced between them.
 */
package com.valrono.prirenix.bean.pm;

import com.valrono.prirenix.bean.CommonBean;
import com.valrono.prirenix.bean.user.UserExtInfo;

import java.util.List;

/**
 * @Description: 私信列表
 */
public class PrivateMessageListBean extends CommonBean {
	
	private List<PrivateMessageBean> pms;
	private List<UserExtInfo> userExts;
	
	public List<PrivateMessageBean> getPms() {
		return pms;
	}
	
	public void setPms(List<PrivateMessageBean> pms) {
		this.pms = pms;
	}
	
	public List<UserExtInfo> getUserExts() {
		return userExts;
	}
	
	public void setUserExts(List<UserExtInfo> userExts) {
		this.userExts = userExts;
	}
	
	@Override
	public String toString() {
		return "PrivateMessageListBean{" +
				"pms=" + pms +
				", userExts=" + userExts +
				'}';
	}
}
