/*
 * Wraps the list of followed stars returned for a user, held in a single list field.
 */
package com.valrono.prirenix.bean.user;

import com.valrono.prirenix.bean.CommonBean;

import java.util.List;

/**
 * @Description: 获取用户关注明星返回数据
 */
public class UserStarBean extends CommonBean {
	
	private List<StarExtInfo> list;
	
	public List<StarExtInfo> getList() {
		return list;
	}
	
	public void setList(List<StarExtInfo> list) {
		this.list = list;
	}
}
