/*
 * Inner level of the user ranking nesting: a CommonBean holding a list of RankUserInfo, which
 * toString renders through the list's own toString.
 */
package com.valrono.prirenix.bean.rank;

import com.valrono.prirenix.bean.CommonBean;

import java.util.List;

	public class RankUserBean extends CommonBean {

	private List<RankUserInfo> list;

	public List<RankUserInfo> getList() {
		return list;
	}



	public void setList(List<RankUserInfo> list) {
		this.list = list;
	}

	@Override
	public String toString() {
		return "RankUserList{" +
				"list=" + list +
				'}';
	}
}
