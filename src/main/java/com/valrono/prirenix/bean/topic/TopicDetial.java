/*
 * Bundles one post's details with its author's extended profile as a single result object, each
 * part held in its own field and reached through plain accessors.
 */
package com.valrono.prirenix.bean.topic;

import com.valrono.prirenix.bean.CommonBean;
import com.valrono.prirenix.bean.user.UserExtInfo;

/**
 * @Description: 贴子详细信息Bean
 */
public class TopicDetial extends CommonBean {
	private TopicInfo topic;
	private UserExtInfo userExt;
	
	public TopicInfo getTopic() {
		return topic;
	}
	
	public void setTopic(TopicInfo topic) {
		this.topic = topic;
	}
	
	public UserExtInfo getUserExt() {
		return userExt;
	}
	
	public void setUserExt(UserExtInfo userExt) {
		this.userExt = userExt;
	}
}
