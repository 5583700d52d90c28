/*
 * Holds a single long id, which is 0 until set.
 */
package com.valrono.prirenix.bean.gl;

public class GlInfo {
    private long glId;
    
    public long getGlId() {
        return glId;
    }
    public void setGlId(long glId) {
        this.glId = glId;
    }
}
