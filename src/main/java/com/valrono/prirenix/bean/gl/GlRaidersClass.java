/*
 * Holds one guide class as two strings, its id and title, with plain accessors and no checks.
 */
package com.valrono.prirenix.bean.gl;

/**
 * A class of guides, one tab of GlClassActivity.
 */
public class GlRaidersClass {
    private String absId;
    private String abstitle;

    public String getAbsId() {
        return absId;
    }

    public void setAbsId(String absId) {
        this.absId = absId;
    }

    public String getAbstitle() {
        return abstitle;
    }

    public void setAbstitle(String abstitle) {
        this.abstitle = abstitle;
    }
}
