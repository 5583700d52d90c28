/*
 * GlCommonBean response whose payload is a list of GlRaider; toString prints only that list and
 * leaves out inherited fields.
 */
package com.valrono.prirenix.bean.gl;

import java.util.List;

public class GlRaidersListBean extends GlCommonBean {

    private List<GlRaider> data;

    public List<GlRaider> getData() {
        return data;
    }

    public void setData(List<GlRaider> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "GlRaidersListBean{" +
                "data=" + data +
                '}';
    }

}
