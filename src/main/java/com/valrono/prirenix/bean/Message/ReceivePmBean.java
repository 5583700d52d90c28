/*
 * Holder pairing one PrivateMessage with one UserExtInfo, built on CountBean so it carries
 * CountBean's data as well; toString prints only its own two fields.
 */
package com.valrono.prirenix.bean.Message;

import com.valrono.prirenix.bean.count.CountBean;
import com.valrono.prirenix.bean.user.UserExtInfo;

public class ReceivePmBean extends CountBean {
	private PrivateMessage pm;
	private UserExtInfo userExt;
	
	public PrivateMessage getPm() {
		return pm;
	}
	public void setPm(PrivateMessage pm) {
		this.pm = pm;
	}
	public UserExtInfo getUserExt() {
		return userExt;
	}
	public void setUserExt(UserExtInfo userExt) {
		this.userExt = userExt;
	}
	@Override
	public String toString() {
		return "ReceivePmBean{" +
				"pm=" + pm +
				", userExt=" + userExt +
				'}';
	}
}
