/*
 * Outer level of the user ranking nesting: a CommonBean holding RankUserBean entries, each of
 * which carries its own RankUserInfo list.
 */
package com.valrono.prirenix.bean.rank;

import com.valrono.prirenix.bean.CommonBean;

import java.util.List;

public class RankUserList
		extends CommonBean {

	private List<RankUserBean> list;

	public List<RankUserBean> getList() {
		return list;
	}

	public void setList(List<RankUserBean> list) {
		this.list = list;
	}

	@Override
	public String toString() {
		return "RankUserList{" +
				"list=" + list +
				'}';
	}
}
