/*
 * Pairs one notification record with a user record in a single object; both are plain fields set
 * and read through accessors and printed by toString.
 */
package com.valrono.prirenix.bean.notify;

import com.valrono.prirenix.bean.CommonBean;
import com.valrono.prirenix.bean.Message.Dynamic;
import com.valrono.prirenix.bean.user.UserBean;

/**
 * @Description: 通知消息
 */
public class PrivateNotifyInfoBean extends CommonBean {
	private Dynamic pn;
	private UserBean un;
	
	public Dynamic getPn() {
		return pn;
	}
	
	public void setPn(Dynamic pn) {
		this.pn = pn;
	}
	
	public UserBean getUn() {
		return un;
	}
	
	public void setUn(UserBean un) {
		this.un = un;
	}
	
	@Override
	public String toString() {
		return "PrivateNotifyInfoBean{" +
				"pn=" + pn +
				", un=" + un +
				'}';
	}
}
