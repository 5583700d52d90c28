/*
 * Holds a related guide as two strings, its id and title, with plain accessors.
 */
package com.valrono.prirenix.bean.gl;

/**
 * A guide related to the one shown.
 */
public class GlDetailRelateData {
    /**
     * A string, unlike the long ids of the note and game beans.
     */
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
