/*
 * Payload for the recommendation screen with two lists, GlRecommend entries and GlRaidersClassList
 * groups, each stored by reference and null until set. toString prints each list through its
 * elements' own toString.
 */
package com.valrono.prirenix.bean.gl;

import java.util.List;

public class GlRecommendData {
	
	private List<GlRecommend> recommendList;
	private List<GlRaidersClassList> raidersClassList;

	public List<GlRecommend> getRecommendList() {
		return recommendList;
	}

	public void setRecommendList(List<GlRecommend> recommendList) {
		this.recommendList = recommendList;
	}

	public List<GlRaidersClassList> getRaidersClassList() {
		return raidersClassList;
	}

	public void setRaidersClassList(List<GlRaidersClassList> raidersClassList) {
		this.raidersClassList = raidersClassList;
	}

	@Override
	public String toString() {
		return "GlRecommendData{" +
				"recommendList=" + recommendList +
				", raidersClassList=" + raidersClassList +
				'}';
	}
}
