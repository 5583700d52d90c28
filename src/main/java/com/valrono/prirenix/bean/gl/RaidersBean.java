/*
 * GlCommonBean response whose payload is a Raider, which in turn wraps a RaidersResult.
 */
package com.valrono.prirenix.bean.gl;

public class RaidersBean extends GlCommonBean {
    private Raider data;

    public Raider getData() {
        return data;
    }

    public void setData(Raider data) {
        this.data = data;
    }
}
