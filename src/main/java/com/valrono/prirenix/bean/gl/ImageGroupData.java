/*
 * Holds one list of GlDetailAttrDetail and serves as an element of GlDetailAttribute's imgGroup.
 */
package com.valrono.prirenix.bean.gl;

import java.util.List;

public class ImageGroupData {
	
	private List<GlDetailAttrDetail> list;

	public List<GlDetailAttrDetail> getList() {
		return list;
	}

	public void setList(List<GlDetailAttrDetail> list) {
		this.list = list;
	}
	
}
