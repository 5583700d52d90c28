/*
 * Holds the id returned for a sent private message.
 */
package com.valrono.prirenix.bean.pm;

import com.valrono.prirenix.bean.CommonBean;

/**
 * @Description: 发表私信
 */
public class SendPMBean extends CommonBean {
	
	private long pmId;
	
	public long getPmId() {
		return pmId;
	}
	
	public void setPmId(long pmId) {
		this.pmId = pmId;
	}
	
	@Override
	public String toString() {
		// Wraps the numeric id in single quotes, so pmId 42 prints as SendPMBean{pmId='42'}.
		return "SendPMBean{" +
				"pmId='" + pmId + '\'' +
				'}';
	}
}
