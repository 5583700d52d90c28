/*
 * Pairs a PmData message with the UserExtInfo of the other user, so one row of the message list
 * can show both. Both stay null until they are set.
 */
package com.valrono.prirenix.bean.pm;

import com.valrono.prirenix.bean.user.UserExtInfo;

/**
 * 私信列表的一项: 与某个用户最后一次往来的私信, 和该用户的信息
 */
public class PrivateMessageData {

	private PmData pm;
	private UserExtInfo userExtInfo;

	public PmData getPm() {
		return pm;
	}

	public void setPm(PmData pm) {
		this.pm = pm;
	}

	public UserExtInfo getUserExtInfo() {
		return userExtInfo;
	}

	public void setUserExtInfo(UserExtInfo userExtInfo) {
		this.userExtInfo = userExtInfo;
	}
}
