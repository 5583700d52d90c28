/*
 * GlCommonBean response whose payload is a single GlRecommendData.
 */
package com.valrono.prirenix.bean.gl;

public class GlRecommendListBean extends GlCommonBean {

	private GlRecommendData data;

	public GlRecommendData getData() {
		return data;
	}

	public void setData(GlRecommendData data) {
		this.data = data;
	}
}
