package com.valrono.prirenix.bean.gl;

/**
 * Reply of the guide detail page.
 */
public class GlDetailBean extends GlCommonBean {
    private GlDetailData data;

    public GlDetailData getData() {
        return data;
    }

    public void setData(GlDetailData data) {
        this.data = data;
    }
}
